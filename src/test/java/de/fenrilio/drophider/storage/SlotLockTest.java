package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.guard.SlotLock;
import de.fenrilio.drophider.mixin.MultiPlayerGameModeMixin;
import net.minecraft.class_1657;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_490;

/** J112: key O over an inventory slot locks it: clicks on it are not sent; O again unlocks. */
class SlotLockTest {
	@Test
	void lockedSlotRefusesClicks() throws Exception {
		var mc = Chests.mc();
		var inv = mc.field_1724.method_31548();
		String before = DropHiderConfig.lockedSlots;
		try {
			inv.method_5447(12, new class_1799(class_1802.field_8477, 12));
			mc.method_1507(new class_490(mc.field_1724));
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 12 minecraft:diamond").matcher(Host.run("screen"));
			assertTrue(m.find());
			mc.field_1729.moveTo(Integer.parseInt(m.group(1)) + 4, Integer.parseInt(m.group(2)) + 4);
			assertTrue(Host.run("screen", "press O").contains("Slot gesperrt"));
			assertFalse(sent(0, 12, class_1713.field_7790));
			assertTrue(sent(0, 13, class_1713.field_7790));
			assertTrue(Host.run("press O").contains("Slot entsperrt"));
			assertTrue(sent(0, 12, class_1713.field_7790));
		} finally {
			Host.run("close");
			inv.method_5447(12, class_1799.field_8037);
			DropHiderConfig.lockedSlots = before;
			SlotLock.load();
		}
	}

	/** Whether MultiPlayerGameModeMixin lets this click on the open menu through. */
	static boolean sent(int containerId, int slotId, class_1713 type) throws Exception {
		Method hook = MultiPlayerGameModeMixin.class.getDeclaredMethod("drophider$noDropOverHub",
				int.class, int.class, int.class, class_1713.class, class_1657.class, CallbackInfo.class);
		hook.setAccessible(true);
		CallbackInfo ci = new CallbackInfo("method_2906", true);
		hook.invoke(new MultiPlayerGameModeMixin() {}, containerId, slotId, 0, type, Chests.mc().field_1724, ci);
		return !ci.isCancelled();
	}
}
