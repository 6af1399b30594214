package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.breakguard.BreakGuard;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3675;
import net.minecraft.class_490;

/** J111: the drop-lock key marks the held item so it can't be thrown; holding the release key allows it. */
class DropLockTest {
	@Test
	void markedItemIsNotDroppedUnlessReleaseIsHeld() {
		Chests.bound("key.multimod.drop_lock", "F21", () -> Chests.bound("key.multimod.drop_release", "F22", () -> {
			try {
				assertTrue(Host.run("hold minecraft:diamond", "key key.multimod.drop_lock").contains("Dropsperre an"));
				// what SlotLockDropMixin asks before the held item is dropped
				assertTrue(BreakGuard.dropBlocked(Chests.mc().field_1724.method_6047()));
				class_3675.setKeyDown(class_3675.keyCode("F22"), true);
				assertFalse(BreakGuard.dropBlocked(Chests.mc().field_1724.method_6047()));
				class_3675.setKeyDown(class_3675.keyCode("F22"), false);
				assertTrue(Host.run("key key.multimod.drop_lock").contains("Dropsperre aus"));
				assertFalse(BreakGuard.dropBlocked(Chests.mc().field_1724.method_6047()));
			} finally {
				Host.run("hold minecraft:air");
			}
		}));
	}

	@Test
	void ctrlKeyOverASlotLocksItAgainstThrowingOnly() throws Exception {
		var mc = Chests.mc();
		var inv = mc.field_1724.method_31548();
		Chests.bound("key.multimod.drop_lock", "F21", () -> {
			try {
				inv.method_5447(14, new class_1799(class_1802.field_8620, 14));
				mc.method_1507(new class_490(mc.field_1724));
				Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 14 minecraft:iron_ingot").matcher(Host.run("screen"));
				assertTrue(m.find());
				mc.field_1729.moveTo(Integer.parseInt(m.group(1)) + 4, Integer.parseInt(m.group(2)) + 4);
				assertTrue(Host.run("screen", "press CTRL+F21").contains("Inventar-Slot 6 – Wegwerfen per Taste gesperrt"));
				assertFalse(SlotLockTest.sent(0, 14, class_1713.field_7795));
				assertTrue(SlotLockTest.sent(0, 14, class_1713.field_7790));
				assertTrue(Host.run("press CTRL+F21").contains("wieder frei"));
				assertTrue(SlotLockTest.sent(0, 14, class_1713.field_7795));
			} catch (Exception e) {
				throw new AssertionError(e);
			} finally {
				Host.run("close");
				inv.method_5447(14, class_1799.field_8037);
			}
		});
	}
}
