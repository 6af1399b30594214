// Stand-in for Fabric API's net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents (plain, see README).
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** After the local player broke a block (client side). */
public final class ClientPlayerBlockBreakEvents {
	private ClientPlayerBlockBreakEvents() {
	}

	public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class,
			listeners -> (world, player, pos, state) -> {
				for (After listener : listeners) listener.afterBlockBreak(world, player, pos, state);
			});

	@FunctionalInterface
	public interface After {
		void afterBlockBreak(class_638 world, class_746 player, class_2338 pos, class_2680 state);
	}
}
