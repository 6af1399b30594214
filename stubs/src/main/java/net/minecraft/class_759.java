// Stand-in for Minecraft's client.render.item.HeldItemRenderer (plain, see README): first-person hands; nothing is drawn.
package net.minecraft;

public class class_759 {
	public void method_3216(class_4587 matrices, class_11659 queue, int light, class_1306 arm) { // renderArm
	}

	public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
			class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light) { // renderFirstPersonItem
	}

	public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices,
			class_11659 queue, int light) { // renderItem
	}
}
