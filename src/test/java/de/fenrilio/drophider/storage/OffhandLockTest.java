package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

/** J113: with the off-hand lock on, a right-click with the off hand fails unless it holds a shield. */
class OffhandLockTest {
	@Test
	void offHandUseFailsUnlessItHoldsAShield() {
		var mc = Chests.mc();
		boolean was = DropHiderConfig.offhandLock;
		class_2338 pos = new class_2338(370, 64, 300);
		class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
		try {
			DropHiderConfig.offhandLock = true;
			assertSame(class_1269.field_5814, mc.field_1761.method_2896(mc.field_1724, class_1268.field_5810, hit));
			assertSame(class_1269.field_5811, mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, hit));
			mc.field_1724.method_31548().method_5447(40, new class_1799(class_1802.field_8255));
			assertSame(class_1269.field_5811, mc.field_1761.method_2896(mc.field_1724, class_1268.field_5810, hit));
			DropHiderConfig.offhandLock = false;
			mc.field_1724.method_31548().method_5447(40, class_1799.field_8037);
			assertSame(class_1269.field_5811, mc.field_1761.method_2896(mc.field_1724, class_1268.field_5810, hit));
		} finally {
			DropHiderConfig.offhandLock = was;
			mc.field_1724.method_31548().method_5447(40, class_1799.field_8037);
		}
	}
}
