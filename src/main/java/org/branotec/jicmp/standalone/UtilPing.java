/*
 * Decides whether a host answers, using either a pinger for its address family or
 * InetAddress.isReachable. A 64-bit data model, read once at class load, sends every call to
 * isReachable. Otherwise a V4Pinger or V6Pinger is used, and an InvocationTargetException from it
 * falls back to isReachable.
 */
package org.branotec.jicmp.standalone;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UtilPing {
	private static boolean is32JVM=true;
	/**
	 * This flag only controls the one-time fallback notice. After the first
	 * InvocationTargetException it stays false, so later fallbacks print nothing.
	 */
	private static boolean isAdminRun=true;
	static {
		if (System.getProperty("sun.arch.data.model").equals("64")) {
			System.out.println("因使用64位jdk,ping采用可达性");
			is32JVM=false;
		}
		
	}


	public static boolean isConnectionByPing(String ip) throws Exception {
		if (!is32JVM) {
			return CheckPing(ip);
		}

		boolean status = false;
		InetAddress me = InetAddress.getByName(ip);
		PingReplyMetric metric = null;
		try {
			if (me instanceof Inet4Address) {
				V4Pinger pinger = new V4Pinger();// 创建socket去实现连接
				pinger.start();
				metric = pinger.ping((Inet4Address) me);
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
			if(isAdminRun){
				System.out.println("非管理员身份运行,ping采用可达性");
				isAdminRun=false;
			}
			
			return CheckPing(ip);
		}

		metric.await();

		return status;
	}

	public static boolean CheckPing(String ip) {
		boolean status = false;
		// isReachable gets 2000 ms. An unknown host or an I/O failure prints a stack trace and
		// returns false.
		int timeOut = 2000;
		try {
			status = InetAddress.getByName(ip).isReachable(timeOut);
		} catch (UnknownHostException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return status;
	}

}
