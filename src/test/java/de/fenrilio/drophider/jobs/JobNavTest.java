/*
 * Checks job navigation through the Host script runner. /miner sends /jobs, and when the menu does
 * not show the miner icon the navigation clicks the next-page arrow; once slot 10 holds the
 * pickaxe it clicks that slot and becomes inactive. A job key binding sends its job command, and
 * the binding is undone in a finally block.
 */
package de.fenrilio.drophider.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** J91: /miner sends /jobs, scrolls the menu and clicks the miner icon; job keys send the job command. */
class JobNavTest {
	@Test
	void scrollsToTheMinerIconAndClicksIt() {
		assertTrue(Host.run("/miner").contains("[to server] /jobs"));
		// Only a wheat icon and the next-page arrow are in the menu, so after three ticks the
		// navigation clicks slot 53.
		assertTrue(Host.run("menu 6 Jobs", "slot 10 wheat name=Farmer", "slot 53 arrow name=\"Nächste Seite\"", "tick 3")
				.contains("[click] slot=53 button=0 action=PICKUP"), "scrolls when the icon is not shown");
		// Once slot 10 holds a diamond_pickaxe, eight ticks are enough for the navigation to click
		// it and stop.
		String out = Host.run("slot 10 diamond_pickaxe", "tick 8");
		assertTrue(out.contains("[click] slot=10 button=0 action=PICKUP"), out);
		assertFalse(JobNav.active());
		Host.run("close");
	}

	@Test
	void jobKeySendsTheJobCommand() {
		Host.get();
		class_304 key = class_304.byId("key.multimod.job_farmer");
		// The farmer job key is bound to F20 and the key table is refreshed, so the simulated key
		// press reaches this binding.
		key.method_1422(class_3675.class_307.field_1668.method_1447(class_3675.keyCode("F20")));
		class_304.method_1426();
		try {
			assertTrue(Host.run("key key.multimod.job_farmer").contains("[to server] /farmer"));
		} finally {
			// The key is bound back to class_3675.field_16237 and the table refreshed again, so
			// other tests do not inherit the binding.
			key.method_1422(class_3675.field_16237);
			class_304.method_1426();
		}
	}
}
