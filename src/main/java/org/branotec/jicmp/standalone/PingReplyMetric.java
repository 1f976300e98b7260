/*
 * Holds one echo request's outcome: the receiving thread calls complete, while the sender blocks
 * in await until then or until the deadline.
 */
package org.branotec.jicmp.standalone;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One echo request; reply stays null when none came within 2 seconds. */
public class PingReplyMetric {
	volatile PingReply reply;
	private final CountDownLatch done = new CountDownLatch(1);
	/**
	 * Set at construction, so await waits only what is left of the 2 seconds and returns at once
	 * when they are over.
	 */
	private final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);

	record EchoReply(long getSentTimeNanos, long getReceivedTimeNanos, long getThreadId) implements PingReply {

		public long getElapsedTimeNanos() {
			return getReceivedTimeNanos - getSentTimeNanos;
		}

		public double elapsedTime(TimeUnit unit) {
			return (double) getElapsedTimeNanos() / unit.toNanos(1);
		}

		public boolean isValid() {
			return true;
		}
	}

	void complete(PingReply reply) {
		// Written before countDown so the thread leaving await sees it.
		this.reply = reply;
		done.countDown();
	}

	/** Returns once the reply is in or the 2 seconds are over. */
	public void await() throws InterruptedException {
		done.await(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
	}
}
