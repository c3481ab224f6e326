/*
 * Checks host-name resolution and comparison, the probe of the monitoring server port, and the
 * search for free ports, all on the loopback interface with real sockets.
 */
package com.ibm.data.tools.shared.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.data.tools.shared.DataToolsRuntimeException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ServerAndPortHelperTest {

	@Test
	public void resolvesAndComparesHosts() throws Exception {
		assertEquals("127.0.0.1", ServerHelper.getIpFromHostName("localhost"));
		assertTrue(ServerHelper.isHostLocal("localhost"));
		assertTrue(ServerHelper.isHostLoopback("127.0.0.1"));
		assertTrue(ServerHelper.compareHosts("localhost", "127.0.0.1"));
		assertFalse(ServerHelper.isHostLocal("192.0.2.1"));
		assertFalse(ServerHelper.compareHosts("localhost", "192.0.2.1"));
		assertEquals(InetAddress.getLocalHost().getHostAddress(), ServerHelper.getServerAddress());
		try {
			// The .invalid top-level domain never resolves, so the helper has to report its
			// ADJS0001E error code.
			ServerHelper.getIpFromHostName("no-such-host.invalid");
			fail();
		} catch (DataToolsRuntimeException e) {
			assertEquals("ADJS0001E", e.getErrorCode());
		}
	}

	@Test
	public void probesTheMonitoringServerPortAndClosesTheProbe() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// A listener bound on the monitoring port with a backlog of one lets the helper's probe
		// connect; the reported name is the canonical name of the address that answered.
		try (ServerSocket monitoring = new ServerSocket(ServerHelper.TEMS_BIND_PORT, 1, loopback)) {
			assertEquals(loopback.getCanonicalHostName(), ServerHelper.getMonitoringServerHostNameOrAddress());
			Socket probe = monitoring.accept();
			probe.setSoTimeout(5000);
			// A read of -1 means the helper has closed its probe connection; the five-second
			// timeout turns a probe left open into a failure instead of a hang.
			assertEquals(-1, probe.getInputStream().read());
			probe.close();
		}
	}

	@Test
	public void findsFreePorts() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		int port;
		// Port 0 lets the system pick any free ephemeral port, so the test does not depend on a
		// fixed number.
		try (ServerSocket listening = new ServerSocket(0, 1, loopback)) {
			port = listening.getLocalPort();
			assertFalse(PortHelper.isPortFree(port, loopback));
			int next = PortHelper.getNextAvailablePort(port, loopback);
			assertTrue(next > port);
			assertTrue(PortHelper.isPortFree(next, loopback));
		}
		assertTrue(PortHelper.isPortFree(port, loopback));
		try {
			// 65536 is one past the largest TCP port, 65535, so the helper rejects it before
			// opening a socket.
			PortHelper.isPortFree(65536, loopback);
			fail();
		} catch (DataToolsRuntimeException e) {
			assertEquals("port is invalid!", e.getErrorCode());
		}
	}
}
