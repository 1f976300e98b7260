/*
 * Adds the IPv4 parts: the socket address layout, the IP header that replies arrive with, and the
 * ICMP checksum.
 */
package org.branotec.jicmp.standalone;

import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** ICMP echo (8, reply 0) on an AF_INET raw socket. */
public class V4Pinger extends Pinger<Inet4Address> {

	public V4Pinger() throws InvocationTargetException {
		super(2, 1, 8, 0);
	}

	@Override
	byte[] socketAddress(Inet4Address address) {
		return ByteBuffer.allocate(16).order(ByteOrder.nativeOrder()).putShort((short) 2).position(4)
				.put(address.getAddress()).array();
	}

	@Override
	int headerLength(byte[] packet) {
		// The header's low nibble counts 4-byte words: 0x45 gives 20.
		return (packet[0] & 0x0F) * 4;
	}

	@Override
	void checksum(byte[] packet) {
		int sum = 0;
		// Sums big-endian 16-bit words, so the length must be even (16 here); carries are folded
		// twice before the complement.
		for (int i = 0; i < packet.length; i += 2) {
			sum += (packet[i] & 0xFF) << 8 | packet[i + 1] & 0xFF;
		}
		sum = (sum >> 16) + (sum & 0xFFFF);
		sum = ~(sum + (sum >> 16));
		packet[2] = (byte) (sum >> 8);
		packet[3] = (byte) sum;
	}
}
