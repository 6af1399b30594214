// Stand-in for Minecraft's client.render.item.ItemRenderState (newer class, plain, see README): the item a renderer will submit; nothing is drawn.
package net.minecraft;

/** The item to draw, as the item model manager filled it in; rendering submits it to the queue at the current matrices. */
public class class_10444 {
	/** Host-facing: the stack the item model manager put here (the game keeps its model's layers) and how it is shown. */
	public class_1799 stack = class_1799.field_8037;
	public class_811 mode; // (host-facing) the display context it was filled for

	public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) { // render
		if (!stack.method_7960()) queue.submitItem(matrices, stack, mode);
	}
}
