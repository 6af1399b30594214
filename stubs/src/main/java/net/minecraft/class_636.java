// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerInteractionManager (plain, see README).
package net.minecraft;

public class class_636 {
	public class_636(class_310 client, class_634 networkHandler) {
	}

	/** Prints the click; nothing is applied. */
	public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) { // clickSlot
		System.out.println("[click] slot=" + slotId + " button=" + button + " action=" + actionType);
	}

	/** Prints the use of the block; the result comes from the server, so the client passes. */
	public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hitResult) { // interactBlock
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
