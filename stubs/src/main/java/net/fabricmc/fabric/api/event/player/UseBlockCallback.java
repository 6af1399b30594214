// Stand-in for Fabric API's net.fabricmc.fabric.api.event.player.UseBlockCallback (plain, see README).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3965;

/** Right-clicking a block. The first result other than PASS ends the event and is the outcome; else PASS. */
@FunctionalInterface
public interface UseBlockCallback {
	Event<UseBlockCallback> EVENT = EventFactory.createArrayBacked(UseBlockCallback.class,
			listeners -> (player, world, hand, hitResult) -> {
				for (UseBlockCallback listener : listeners) {
					class_1269 result = listener.interact(player, world, hand, hitResult);
					if (result != class_1269.field_5811) return result;
				}
				return class_1269.field_5811;
			});

	class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult);
}
