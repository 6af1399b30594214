// Stand-in for Fabric API's net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback (plain, see README).
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** Runs after a stack's tooltip lines were built; listeners may add to or change {@code lines}. */
@FunctionalInterface
public interface ItemTooltipCallback {
	Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class,
			listeners -> (stack, tooltipContext, tooltipType, lines) -> {
				for (ItemTooltipCallback listener : listeners) listener.getTooltip(stack, tooltipContext, tooltipType, lines);
			});

	void getTooltip(class_1799 stack, class_1792.class_9635 tooltipContext, class_1836 tooltipType, List<class_2561> lines);
}
