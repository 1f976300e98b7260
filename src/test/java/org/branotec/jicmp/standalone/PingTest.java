/*
 * Checks Main and UtilPing end to end, running Main in child JVMs behind commands that take away
 * raw-socket rights or silence echo replies.
 */
package org.branotec.jicmp.standalone;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class PingTest {

	@Test
	public void executeAnswersOverRawSockets() throws Exception {
		assertTrue(new Main().execute("127.0.0.1"));
		assertTrue(new Main().execute("::1"));
	}

	@Test
	public void utilPingFallsBackToReachabilityOn64Bit() throws Exception {
		assertTrue(UtilPing.isConnectionByPing("127.0.0.1"));
		assertFalse(UtilPing.CheckPing("no-such-host.invalid"));
	}

	@Test
	public void mainPingsTheHostsGiven() throws Exception {
		String out = main();
		assertTrue(out, out.matches("true\\R\\d+\\Rtrue\\R"));
	}

	@Test
	public void withoutRawSocketsFallsBackOnce() throws Exception {
		// Dropping net_raw from the bounding and inherited sets makes the socket refused, so the
		// notice line must appear exactly once before the usual output.
		String out = main("setpriv", "--bounding-set=-net_raw", "--inh-caps=-net_raw");
		assertTrue(out, out.matches("非管理员身份运行,ping采用可达性\\Rtrue\\R\\d+\\Rtrue\\R"));
	}

	@Test
	public void unansweredPingIsFalseAfterTwoSeconds() throws Exception {
		// A fresh network namespace with only loopback up and echo ignored for IPv4 and IPv6, so
		// no reply ever comes; the middle line must be from 1900 to 2999.
		String out = main("unshare", "-n", "sh", "-c", "ip link set lo up; sysctl -qw net.ipv4.icmp_echo_ignore_all=1"
				+ " net.ipv6.icmp.echo_ignore_all=1; exec \"$0\" \"$@\"");
		assertTrue(out, out.matches("false\\R(19|2\\d)\\d\\d\\Rfalse\\R"));
	}

	/** Main's output from a child JVM on the raw path, run behind the given command. */
	private static String main(String... wrapper) throws Exception {
		List<String> command = new ArrayList<>(List.of(wrapper));
		command.addAll(List.of(System.getProperty("java.home") + "/bin/java", "-Dsun.arch.data.model=32", "-Dfile.encoding=UTF-8",
				"-cp", System.getProperty("java.class.path"), Main.class.getName(), "127.0.0.1", "::1"));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		return new String(process.getInputStream().readAllBytes(), "UTF-8");
	}
}
