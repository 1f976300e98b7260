/*
 * Runs UtilPing.isConnectionByPing against up to two hosts given as arguments, or fixed private
 * addresses when arguments are absent, and prints each boolean result plus the milliseconds the
 * first check took. The instance method execute probes a single host directly with V4Pinger or
 * V6Pinger, chosen by the family of the resolved address.
 */
package org.branotec.jicmp.standalone;

import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class Main {

	public static void main(String[] args) throws Exception {
		long begin = System.currentTimeMillis();
		// Only the first call is timed, so the printed duration also includes UtilPing's static
		// initialisation, which runs on first use.
		System.out.println(UtilPing.isConnectionByPing(args.length > 0 ? args[0] : "192.168.1.116"));
		long end = System.currentTimeMillis();
		System.out.println(end-begin);
		System.out.println(UtilPing.isConnectionByPing(args.length > 1 ? args[1] : "192.168.1.118"));

	}

	public boolean execute(String targetAddressString) throws Exception {
		System.out.println(System.getProperty("sun.arch.data.model"));
		boolean status = false;
		InetAddress me = InetAddress.getByName(targetAddressString);
		PingReplyMetric metric = null;
		try {
			if (me instanceof Inet4Address) {
				V4Pinger pinger = new V4Pinger();
				pinger.start();
				metric = pinger.ping((Inet4Address) me);
				// The pinger is stopped on both paths, so it is not left running whether or not
				// reading the reply throws.
				try {
					status = metric.reply.isValid();
					pinger.stop();

				} catch (Exception e) {
					pinger.stop();

				}

			} else if (me instanceof Inet6Address) {
				V6Pinger pinger = new V6Pinger();
				pinger.start();
				metric = pinger.ping((Inet6Address) me);
				try {
					status = metric.reply.isValid();
					pinger.stop();
				} catch (Exception e) {
					pinger.stop();
				}
			} else {
				System.err.println("Unrecognized address type " + me.getClass());
			}
		} catch (InvocationTargetException e) {
			System.out.println("以一种访问权限不允许的方式做了一个访问");
			return status;
		} 
		metric.await();
		return status;
	}
}
