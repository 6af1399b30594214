package de.fenrilio.drophider.jobs;

import java.util.Arrays;

import de.fenrilio.drophider.Host;
import net.minecraft.class_1277;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2653;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_476;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Server menus as the game shows them: a 6-row chest screen whose slots arrive as packets. */
final class Menus {
	private Menus() {
	}

	static class_1707 open(String title, int syncId) {
		class_310 mc = Host.get().client;
		var inv = mc.field_1724.method_31548();
		class_1707 menu = new class_1707(class_3917.field_17327, syncId, inv, new class_1277(54), 6);
		mc.field_1724.field_7512 = menu;
		mc.method_1507(new class_476(menu, inv, class_2561.method_43470(title)));
		return menu;
	}

	/** A slot packet for the open menu. */
	static void slot(int syncId, int revision, int slot, class_1799 stack) {
		Host.get().client.method_1562().method_11109(new class_2653(syncId, revision, slot, stack));
	}

	static class_1799 stack(class_1792 item, String name, String... lore) {
		class_1799 s = new class_1799(item);
		s.method_57379(class_9334.field_49631, class_2561.method_43470(name));
		if (lore.length > 0)
			s.method_57379(class_9334.field_49632, new class_9290(Arrays.stream(lore).map(l -> (class_2561) class_2561.method_43470(l)).toList()));
		return s;
	}
}
