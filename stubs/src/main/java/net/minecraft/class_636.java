// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerInteractionManager (plain, see README).
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_636 {
	public class_636(class_310 client, class_634 networkHandler) {
	}

	/** Prints the click; nothing is applied. */
	public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) { // clickSlot
		System.out.println("[click] slot=" + slotId + " button=" + button + " action=" + actionType);
	}

	/**
	 * Fabric's UseBlockCallback runs first (a result other than PASS is returned as it is, nothing is
	 * sent); otherwise prints the use of the block and passes, the outcome being the server's.
	 */
	public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hitResult) { // interactBlock
		class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, player.world, hand, hitResult);
		if (result != class_1269.field_5811) return result;
		System.out.println("[interact] " + hitResult + " hand=" + (hand == class_1268.field_5808 ? "main" : "off"));
		return class_1269.field_5811;
	}

	/** Prints the recipe click. */
	public void method_2912(int syncId, class_10298 recipeId, boolean craftAll) { // clickRecipe
		System.out.println("[recipe] syncId=" + syncId + " recipe=" + recipeId.index() + " all=" + craftAll);
	}

	/** The stand-in host breaks no blocks, so there is nothing to cancel. */
	public void method_2925() { } // cancelBlockBreaking
}
