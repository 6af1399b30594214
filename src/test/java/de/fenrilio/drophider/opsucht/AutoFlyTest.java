/*
 * Checks the automatic /fly request after the Redstone world teleport message. The test counts the
 * "[to server] /fly" lines printed over given numbers of ticks. It then grants flight through
 * field_7478 to show that requests stop, and resets that field in finally.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_746;

/** J71: after the teleport into the Redstone world /fly is sent, up to 3 tries, until flight is granted. */
class AutoFlyTest {
	private static final String ARRIVAL = "recv Du wurdest auf die Redstone-Welt teleportiert.";

	@Test
	void flyIsRequestedUpToThreeTimesUntilGranted() {
		class_746 p = Host.get().client.field_1724;
		Host.run(ARRIVAL);
		// After 39 ticks nothing is sent yet; the 40th tick sends the first request.
		assertFalse(Host.run("tick 39").contains("/fly"), "waits 2 s");
		assertTrue(Host.run("tick").contains("[to server] /fly"));
		String out = Host.run("tick 200");
		// split with -1 keeps trailing empty parts, so the number of parts minus 1 is exactly how
		// many times "/fly" was sent.
		assertEquals(2, out.split("\\[to server\\] /fly", -1).length - 1, "two more tries, then gives up: " + out);

		// A new arrival restarts the sequence. The 40 ticks reach the first send before flight is
		// granted.
		Host.run(ARRIVAL, "tick 40");
		p.method_31549().field_7478 = true;
		try {
			assertFalse(Host.run("tick 100").contains("/fly"), "stops once flight is allowed");
		} finally {
			p.method_31549().field_7478 = false;
		}
	}
}
