/*
 * Builds the 28-byte IPv6 socket address; header offset and checksum keep the base defaults of
 * zero and nothing.
 */
package org.branotec.jicmp.standalone;

import java.lang.reflect.InvocationTargetException;
import java.net.Inet6Address;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** ICMPv6 echo (128, reply 129) on an AF_INET6 raw socket; the kernel fills the checksum. */
public class V6Pinger extends Pinger<Inet6Address> {

	public V6Pinger() throws InvocationTargetException {
		super(10, 58, 128, 129);
	}

	@Override
	byte[] socketAddress(Inet6Address address) {
		// Family at 0, address at 8-23, scope id at 24 for link-local targets.
		return ByteBuffer.allocate(28).order(ByteOrder.nativeOrder()).putShort((short) 10).position(8)
				.put(address.getAddress()).putInt(address.getScopeId()).array();
	}
}
