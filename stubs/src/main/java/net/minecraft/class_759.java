// Stand-in for Minecraft's client.render.item.HeldItemRenderer (plain, see README): first-person hands; nothing is drawn, items are submitted to the queue.
package net.minecraft;

/** First-person hands: the stack in a hand is drawn through renderItem on its side; an empty main hand draws the arm. */
public class class_759 {
	private final class_10442 itemModelManager = new class_10442();
	private final class_10444 itemRenderState = new class_10444();

	/**
	 * This body is empty, unlike the game, which draws the bare arm.
	 */
	public void method_3216(class_4587 matrices, class_11659 queue, int light, class_1306 arm) { // renderArm
	}

	/**
	 * Ignores tickDelta, pitch, swingProgress and equipProgress, which the game uses for its swing
	 * and equip transforms.
	 */
	public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
			class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light) { // renderFirstPersonItem
		class_1306 arm = hand == class_1268.field_5808 ? player.method_6068() : player.method_6068().method_5928();
		matrices.method_22903();
		if (!stack.method_7960()) method_3233(player, stack, arm == class_1306.field_6183 ? class_811.field_4322 : class_811.field_4321, matrices, queue, light);
		else if (hand == class_1268.field_5808) method_3216(matrices, queue, light, arm);
		matrices.method_22909();
	}

	/** The item model manager fills the render state, which submits the stack. */
	public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices,
			class_11659 queue, int light) { // renderItem
		if (stack.method_7960()) return;
		itemModelManager.method_65597(itemRenderState, stack, mode, entity);
		itemRenderState.method_65604(matrices, queue, light, class_4608.field_21444, 0);
	}
}
