/*
 * Fills all 36 main inventory slots with diamonds through Host's inv command, ticks, and checks
 * the title, sound and delayed /sell that come when the inventory turns full. fill records each
 * slot's stack only the first time, and restore writes those stacks back. The inventory therefore
 * ends as it began even when fill runs twice in one test. The config fields are reset in finally.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_1799;

/** J95: the inventory-full warning (title, sound, optional /sell), by mode, once per filling. */
class InvFullTest {
	private final class_1799[] saved = new class_1799[36];

	private void fill(int count) {
		var inv = Tools.player().method_31548();
		for (int i = 0; i < 36; i++) {
			if (saved[i] == null) saved[i] = inv.method_5438(i);
			Host.run("inv " + i + " diamond " + count);
		}
	}

	private void restore() {
		var inv = Tools.player().method_31548();
		for (int i = 0; i < 36; i++) if (saved[i] != null) inv.method_5447(i, saved[i]);
		Host.run("tick");
	}

	@Test
	void warnsOnceWhenAllStacksAreFull() {
		Host.get();
		DropHiderConfig.invFullWarn = true;
		DropHiderConfig.breakCmdInvFull = "/sell";
		try {
			fill(64);
			String out = Host.run("tick");
			assertTrue(out.contains("[title] Inventar voll!") && out.contains("[subtitle] alle Stapel voll") && out.contains("[sound]"), out);
			assertFalse(Host.run("tick").contains("Inventar voll!"), "only on the edge");
			// The /sell command is expected only on a later tick; the 400 ms pause gives it time
			// to come due.
			AutoCommandTest.sleep(400);
			assertTrue(Host.run("tick").contains("[to server] /sell"));
		} finally {
			DropHiderConfig.invFullWarn = false;
			DropHiderConfig.breakCmdInvFull = "";
			restore();
		}
	}

	@Test
	void modeChoosesSlotsOrStacks() {
		Host.get();
		DropHiderConfig.invFullWarn = true;
		int mode = DropHiderConfig.invFullMode;
		try {
			DropHiderConfig.invFullMode = 1;
			fill(1);
			// Mode 1 counts only full stacks, so 36 single diamonds give no warning; mode 0 counts
			// occupied slots and does warn.
			assertFalse(Host.run("tick").contains("Inventar voll!"), "stacks only: singles are not full");
			restore();
			DropHiderConfig.invFullMode = 0;
			fill(1);
			assertTrue(Host.run("tick").contains("[subtitle] alle Slots belegt"));
		} finally {
			DropHiderConfig.invFullWarn = false;
			DropHiderConfig.invFullMode = mode;
			restore();
		}
	}
}
