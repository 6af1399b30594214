// Stand-in for Minecraft's client.render.command.OrderedRenderCommandQueue (newer class, plain, see README): renderers submit what to draw; nothing is drawn.
package net.minecraft;

public interface class_11659 {
	default void method_73482(class_4587 matrices, class_243 pos, int yOffset, class_2561 text, boolean notSneaking,
			int light, double squaredDistanceToCamera, class_12075 camera) { // submitLabel
	}

	default void method_73481(class_4587 matrices, class_2680 state, int light, int overlay, int outlineColor) { // submitBlock
	}

	/** Host-facing: an item submitted at the matrices, in that display mode (the game submits its model's quads). */
	default void submitItem(class_4587 matrices, class_1799 stack, class_811 mode) {
	}
}
