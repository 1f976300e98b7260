/*
 * Sends ICMP echo requests on one raw socket and matches replies on a background thread. Calls go
 * constructor, start, then ping one at a time, then stop. Each ping replaces the shared metric and
 * bumps the shared sequence, which receive reads so that it accepts only the current reply.
 * Subclasses supply the address bytes, the offset of the ICMP header and the checksum.
 */
package org.branotec.jicmp.standalone;

import com.sun.jna.LastErrorException;
import com.sun.jna.Library;
import com.sun.jna.Native;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/** ICMP echo on a raw socket; a thread hands the matching reply to the request's metric. */
abstract class Pinger<A extends InetAddress> {

	/** The libc calls a raw socket needs. */
	interface LibC extends Library {
		LibC INSTANCE = Native.load("c", LibC.class);

		int socket(int domain, int type, int protocol) throws LastErrorException;

		long sendto(int fd, byte[] buffer, long length, int flags, byte[] address, int addressLength);

		long recv(int fd, byte[] buffer, long length, int flags);

		int shutdown(int fd, int how);

		int close(int fd);
	}

	private final int fd;
	private final int requestType;
	private final int replyType;
	private final Thread receiver = new Thread(this::receive);
	/**
	 * Low 16 bits of the pid shifted left 8, XOR the thread id: pid 0x1234 with thread id 0x15
	 * gives 0x3415.
	 */
	private final short identifier = (short) (ProcessHandle.current().pid() << 8 ^ receiver.getId());
	private volatile short sequence;
	private volatile PingReplyMetric metric;

	/** A refused socket (EPERM, EACCES: not run as administrator) is thrown as InvocationTargetException. */
	Pinger(int family, int protocol, int requestType, int replyType) throws InvocationTargetException {
		try {
			fd = LibC.INSTANCE.socket(family, 3, protocol);
		} catch (LastErrorException e) {
			if (e.getErrorCode() != 1 && e.getErrorCode() != 13) {
				throw e;
			}
			throw new InvocationTargetException(e);
		}
		this.requestType = requestType;
		this.replyType = replyType;
	}

	abstract byte[] socketAddress(A address);

	int headerLength(byte[] packet) {
		return 0;
	}

	void checksum(byte[] packet) {
	}

	public void start() {
		receiver.setDaemon(true);
		receiver.start();
	}

	public PingReplyMetric ping(A address) throws InterruptedException {
		metric = new PingReplyMetric();
		// Echo layout: type at 0, code 0 at 1, checksum at 2-3 left zero for checksum(),
		// identifier at 4, sequence at 6, send time at 8-15.
		byte[] packet = ByteBuffer.allocate(16).put((byte) requestType).position(4).putShort(identifier)
				.putShort(++sequence).putLong(System.nanoTime()).array();
		checksum(packet);
		byte[] to = socketAddress(address);
		LibC.INSTANCE.sendto(fd, packet, packet.length, 0, to, to.length);
		metric.await();
		return metric;
	}

	private void receive() {
		byte[] packet = new byte[1500];
		long length;
		while ((length = LibC.INSTANCE.recv(fd, packet, packet.length, 0)) > 0) {
			long now = System.nanoTime();
			int at = headerLength(packet);
			ByteBuffer icmp = ByteBuffer.wrap(packet);
			// Needs the whole 16-byte echo after the header; comparing with the current sequence
			// drops late replies to earlier pings.
			if (length >= at + 16 && packet[at] == (byte) replyType && icmp.getShort(at + 4) == identifier
					&& icmp.getShort(at + 6) == sequence) {
				metric.complete(new PingReplyMetric.EchoReply(icmp.getLong(at + 8), now, identifier & 0xFFFF));
			}
		}
	}

	/** Ends the receiving thread and closes the socket. */
	public void stop() throws InterruptedException {
		// Unblocks recv so the join can finish; closing only after the join keeps the descriptor
		// from being reused while recv still reads it.
		LibC.INSTANCE.shutdown(fd, 2);
		receiver.join();
		LibC.INSTANCE.close(fd);
	}
}
