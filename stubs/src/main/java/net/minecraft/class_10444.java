// Stand-in for Minecraft's client.render.item.ItemRenderState (newer class, plain, see README): the item a renderer will submit; nothing is drawn.
package net.minecraft;

public class class_10444 {
	public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) { // render
	}
}
