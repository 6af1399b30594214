package de.fenrilio.drophider.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** J91: /miner sends /jobs, scrolls the menu and clicks the miner icon; job keys send the job command. */
class JobNavTest {
	@Test
	void scrollsToTheMinerIconAndClicksIt() {
		assertTrue(Host.run("/miner").contains("[to server] /jobs"));
		Menus.open("Jobs", 4);
		Menus.slot(4, 1, 10, Menus.stack(class_1802.field_8861, "Farmer"));
		Menus.slot(4, 1, 53, Menus.stack(class_1802.field_8107, "Nächste Seite"));
		assertTrue(Host.run("tick 3").contains("[click] slot=53 button=0 action=PICKUP"), "scrolls when the icon is not shown");
		Menus.slot(4, 2, 10, new class_1799(class_1802.field_8377));
		String out = Host.run("tick 8");
		assertTrue(out.contains("[click] slot=10 button=0 action=PICKUP"), out);
		assertFalse(JobNav.active());
		Host.run("close");
	}

	@Test
	void jobKeySendsTheJobCommand() {
		Host.get();
		class_304 key = class_304.byId("key.multimod.job_farmer");
		key.method_1422(class_3675.class_307.field_1668.method_1447(class_3675.keyCode("F20")));
		class_304.method_1426();
		try {
			assertTrue(Host.run("key key.multimod.job_farmer").contains("[to server] /farmer"));
		} finally {
			key.method_1422(class_3675.field_16237);
			class_304.method_1426();
		}
	}
}
