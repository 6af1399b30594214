// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerInteractionManager (plain, see README).
package net.minecraft;

import java.util.List;

import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;

public class class_636 {
	private final class_310 client;

	public class_636(class_310 client, class_634 networkHandler) {
		this.client = client;
	}

	/** Host-facing: the server's end of the connection; it hears each click sent. */
	public ClickListener server = (syncId, slotsBefore, cursorBefore) -> { };

	/** Host-facing: hears a click with the menu's slots and cursor as they were before it. */
	public interface ClickListener {
		void clicked(int syncId, List<class_1799> slotsBefore, class_1799 cursorBefore);
	}

	/**
	 * A click in the player's current screen handler: applied there first (its onSlotClick), then printed as sent
	 * and handed to the server. A click naming another handler is ignored, as the game does.
	 */
	public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) { // clickSlot
		class_1703 handler = player.field_7512;
		if (syncId != handler.field_7763) {
			System.out.println("[click] ignored: container " + syncId + ", the player's is " + handler.field_7763);
			return;
		}
		List<class_1799> before = handler.field_7761.stream().map(s -> s.method_7677().method_7972()).toList();
		class_1799 cursor = handler.method_34255().method_7972();
		handler.method_7593(slotId, button, actionType, player);
		System.out.println("[click] slot=" + slotId + " button=" + button + " action=" + actionType);
		server.clicked(syncId, before, cursor);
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

	/**
	 * Fabric's UseItemCallback runs first (a result other than PASS is returned as it is, nothing is
	 * sent); otherwise prints the use of the item and passes, the outcome being the server's.
	 */
	public class_1269 method_2919(class_1657 player, class_1268 hand) { // interactItem
		class_1269 result = UseItemCallback.EVENT.invoker().interact(player, player.world, hand);
		if (result != class_1269.field_5811) return result;
		System.out.println("[use item] " + player.method_5998(hand) + " hand=" + (hand == class_1268.field_5808 ? "main" : "off"));
		return class_1269.field_5811;
	}

	/**
	 * Air breaks nothing (false). Otherwise prints the break, the block becomes air and Fabric's
	 * ClientPlayerBlockBreakEvents.AFTER runs with the state it had.
	 */
	public boolean method_2899(class_2338 pos) { // breakBlock
		class_2680 state = client.field_1687.method_8320(pos);
		if (state.method_26215()) return false;
		System.out.println("[break] block " + pos.method_23854() + " " + class_7923.field_41175.method_10221(state.method_26204()));
		client.field_1687.method_31595(pos, state); // the break's particles, as the block's break event adds them
		client.field_1687.method_8501(pos, class_2246.field_10124.method_9564());
		ClientPlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(client.field_1687, client.field_1724, pos, state);
		return true;
	}

	/** Prints the recipe click. */
	public void method_2912(int syncId, class_10298 recipeId, boolean craftAll) { // clickRecipe
		System.out.println("[recipe] syncId=" + syncId + " recipe=" + recipeId.index() + " all=" + craftAll);
	}

	/** The stand-in host breaks a block at once (breakBlock), so no break is in progress to cancel. */
	public void method_2925() { } // cancelBlockBreaking
}
