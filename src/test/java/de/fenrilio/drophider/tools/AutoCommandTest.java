/*
 * Sets the break warning and repair commands, wears a guarded tool past its threshold, and reads
 * what the host sends to the server. The warning command is sent only after a short delay. A wait
 * reply from the server schedules a retry, and the retry is numbered. The return command after a
 * repair waits until no screen is open, and a teleport ends the watch on it. Both config strings
 * are cleared and the hand emptied in finally.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** J94: auto commands on the warning and after the repair; cooldown replies delay a retry. */
class AutoCommandTest {
	@Test
	void sendsTheWarnCommandAndRetriesAfterTheServersWait() throws Exception {
		Host.get();
		DropHiderConfig.breakCmdWarn = "/repair";
		try {
			Tools.guarded(class_1802.field_22024, () -> {
				// Tools.guarded puts the item on the guard list only for the lambda, and hold
				// returns the stack that wear changes.
				class_1799 s = Tools.hold(class_1802.field_22024, 50);
				Host.run("tick");
				Tools.wear(s, 5);
				assertFalse(Host.run("tick").contains("[to server]"), "waits 0.3 s");
				// 400 ms is longer than the 0.3 s wait named in the previous assertion.
				sleep(400);
				String out = Host.run("tick");
				assertTrue(out.contains("[to server] /repair") && out.contains("Auto-Befehl: /repair"), out);
				// The reply asks for 2 seconds, and the retry is scheduled for 3 s, one more than
				// asked.
				out = Host.run("recv Bitte warte noch 2 Sekunden, bevor du das erneut machst.");
				assertTrue(out.contains("Auto-Befehl /repair – Wartezeit, neuer Versuch in 3 s"), out);
				sleep(2600);
				// (2.) marks the second attempt of the same command.
				assertTrue(Host.run("tick").contains("Auto-Befehl: /repair (2.)"));
				// Restoring durability ends the warned state so the next test starts clear.
				Tools.wear(s, 2031);
				Host.run("tick");
			});
		} finally {
			DropHiderConfig.breakCmdWarn = "";
			Host.run("hold air");
		}
	}

	@Test
	void returnsAfterTheRepairOnceNoScreenIsOpen() {
		Host.get();
		DropHiderConfig.breakCmdRepair = "back";
		try {
			Tools.guarded(class_1802.field_22026, () -> {
				class_1799 s = Tools.hold(class_1802.field_22026, 50);
				Tools.wear(s, 5);
				Host.run("tick");
				Tools.wear(s, 2031);
				// The break command leaves a screen open, which holds back the return command.
				String out = Host.run("tick", "/multimod break", "tick");
				assertTrue(out.contains("✔ item.minecraft.netherite_hoe repariert") && !out.contains("[to server]"), out);
				sleep(1600);
				assertFalse(Host.run("tick").contains("[to server]"), "not while a screen is open");
				out = Host.run("close", "tick");
				assertTrue(out.contains("[to server] /back") && out.contains("Auto-Befehl: /back"), out);
				// the return is watched for a teleport: one of 5 blocks ends it, so a wait reply then finds nothing to retry
				var p = Tools.player();
				String back = p.method_23317() + " " + p.method_23318() + " " + p.method_23321();
				// Teleporting 5 blocks away counts as the return having happened, so the wait
				// reply that follows finds nothing to retry. The second tp puts the player back.
				out = Host.run("tp " + (p.method_23317() + 5) + " " + p.method_23318() + " " + p.method_23321(), "tick",
						"recv Bitte warte noch 2 Sekunden, bevor du das erneut machst.", "tp " + back);
				assertFalse(out.contains("/back – Wartezeit"), out);
			});
		} finally {
			DropHiderConfig.breakCmdRepair = "";
			Host.run("hold air");
		}
	}

	/**
	 * The interruption is rethrown unchecked, so the helper can be called inside the lambdas
	 * passed to Tools.guarded.
	 */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
