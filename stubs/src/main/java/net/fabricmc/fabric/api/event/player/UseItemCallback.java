// Stand-in for Fabric API's net.fabricmc.fabric.api.event.player.UseItemCallback (plain, see README).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

/** Right-clicking with an item. The first result other than PASS ends the event and is the outcome; else PASS. */
@FunctionalInterface
public interface UseItemCallback {
	Event<UseItemCallback> EVENT = EventFactory.createArrayBacked(UseItemCallback.class,
			listeners -> (player, world, hand) -> {
				for (UseItemCallback listener : listeners) {
					class_1269 result = listener.interact(player, world, hand);
					if (result != class_1269.field_5811) return result;
				}
				return class_1269.field_5811;
			});

	class_1269 interact(class_1657 player, class_1937 world, class_1268 hand);
}
