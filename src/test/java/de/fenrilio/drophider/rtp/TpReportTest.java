/*
 * Tests TpReport, which POSTs failed-teleport reports as JSON to the URL in the multimod.tpreport
 * property. A local HttpServer queues each request as method plus body, so the test sees that
 * nothing is sent while tpReport is off and that a second report within 3 s is dropped.
 */
package de.fenrilio.drophider.rtp;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.util.TpReport;

/** J86: opt-in reports of failed teleports are POSTed as JSON (to -Dmultimod.tpreport), throttled, off with cfg tpReport. */
class TpReportTest {
	@Test
	void failedTeleportIsReportedOnceAndOnlyWhenOptedIn() throws Exception {
		Host.get();
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		// Port 0 takes a free port; it is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tpfail", ex -> {
			got.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// 204 with length -1 means no response body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tpfail";
		System.setProperty("multimod.tpreport", url);
		try {
			// TpReport reads the property into its static URL once when the class is loaded; if
			// that happened before this test set it, the test is skipped instead of posting
			// elsewhere.
			Field f = TpReport.class.getDeclaredField("URL");
			f.setAccessible(true);
			assumeTrue(url.equals(f.get(null)), "TpReport was loaded before this test could point it at a local server");

			DropHiderConfig.tpReport = false;
			TpReport.send("RTP-Farmwelt-Wechsel", "nav farm-3 → rtp", 1, "Ziel-Farmwelt nicht erreicht (45 s)", "");
			// Waits half a second; any request arriving while opted out would fail here.
			assertNull(got.poll(500, TimeUnit.MILLISECONDS), "not opted in");
			DropHiderConfig.tpReport = true;
			TpReport.send("RTP-Farmwelt-Wechsel", "nav farm-3 → rtp", 1, "Ziel-Farmwelt nicht erreicht (45 s)", "OPSUCHT » …");
			// Sent right after the first, so the throttle must drop it.
			TpReport.send("RTP-Farmwelt-Wechsel", "nav farm-3 → rtp", 2, "again", "");
			String body = got.poll(5, TimeUnit.SECONDS);
			// The player is "Tester" and the server is "localhost", as set up by the test host.
			assertTrue(body != null && body.startsWith("POST {\"app\":\"multimod\",\"kind\":\"RTP-Farmwelt-Wechsel\",\"player\":\"Tester\""), body);
			assertTrue(body.contains("\"server\":\"localhost\"") && body.contains("\"cmd\":\"nav farm-3 → rtp\"") && body.contains("\"try\":1"), body);
			assertNull(got.poll(500, TimeUnit.MILLISECONDS), "a second report within 3 s is dropped");
		} finally {
			// tpReport is left on afterwards, whatever it was before.
			DropHiderConfig.tpReport = true;
			server.stop(0);
		}
	}
}
