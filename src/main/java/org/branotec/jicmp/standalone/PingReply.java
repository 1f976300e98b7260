/*
 * Describes one ping reply: its timing in nanoseconds, the thread that issued it and whether it is
 * valid.
 */
package org.branotec.jicmp.standalone;

import java.util.concurrent.TimeUnit;

interface PingReply {

	long getSentTimeNanos();

	long getReceivedTimeNanos();

	long getElapsedTimeNanos();

	double elapsedTime(TimeUnit unit);

	long getThreadId();

	boolean isValid();
}
