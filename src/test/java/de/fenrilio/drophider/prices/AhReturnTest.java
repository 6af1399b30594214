package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.mixin.MultiPlayerGameModeMixin;

import net.minecraft.class_1657;
import net.minecraft.class_1713;

/** J55: the path through the auction house (here: next page) is replayed via /ah after an opened listing is closed. */
class AhReturnTest {
	@Test
	void closingAListingReplaysThePathToIt() throws Exception {
		String[] page = {"menu 6 Auktionshaus", "slot 0 hopper lore=\"»Preis aufsteigend\"", "slot 1 diamond lore=\"Sofortkauf: 100$\"",
				"slot 53 paper name=\"Nächste Seite\""};
		try {
			Host.run(page);
			Host.run("tick");
			click(53);
			click(1);
			// the listing opens (no sort hopper), then the player closes it
			Host.run("menu 3 Auktionshaus » Kaufen", "slot 0 diamond", "tick");
			Feed.close();
			assertTrue(Host.run("tick").contains("[to server] /ah"));
			Host.run(page);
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
}
