package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.mixin.MultiPlayerGameModeMixin;

import net.minecraft.class_1657;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** J55: the path through the auction house (here: next page) is replayed via /ah after an opened listing is closed. */
class AhReturnTest {
	@Test
	void closingAListingReplaysThePathToIt() throws Exception {
		Host.get();
		class_1799 e = class_1799.field_8037;
		class_1799[] page = new class_1799[54];
		java.util.Arrays.fill(page, e);
		page[0] = lore(new class_1799(class_1802.field_8239), "»Preis aufsteigend");
		page[1] = lore(new class_1799(class_1802.field_8477), "Sofortkauf: 100$");
		page[53] = Feed.named(new class_1799(class_1802.field_8407), "Nächste Seite");
		try {
			Feed.open("Auktionshaus", 6, page);
			Host.run("tick");
			click(53);
			click(1);
			// the listing opens (no sort hopper), then the player closes it
			Feed.open("Auktionshaus » Kaufen", 3, new class_1799(class_1802.field_8477));
			Host.run("tick");
			Feed.close();
			assertTrue(Host.run("tick").contains("[to server] /ah"));
			Feed.open("Auktionshaus", 6, page);
			String out = Host.run("tick 6");
			assertTrue(out.contains("[click] slot=53 button=0 action=PICKUP"), out);
			assertFalse(out.contains("slot=1 "), out);
		} finally {
			Feed.close();
			Host.run("tick 42"); // the replay gives up on the closed screen
		}
	}

	/** A slot click of the player, through the interaction manager's click hook. */
	private static void click(int slot) throws Exception {
		Method hook = MultiPlayerGameModeMixin.class.getDeclaredMethod("drophider$noDropOverHub", int.class, int.class, int.class,
				class_1713.class, class_1657.class, CallbackInfo.class);
		hook.setAccessible(true);
		hook.invoke(new MultiPlayerGameModeMixin() {}, 7, slot, 0, class_1713.field_7790, Feed.mc().field_1724,
				new CallbackInfo("method_2906", true));
	}

	private static class_1799 lore(class_1799 stack, String line) {
		stack.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470(line))));
		return stack;
	}
}
