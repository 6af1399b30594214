// Stand-in for Minecraft's client.render.VertexConsumerProvider (plain, see README).
package net.minecraft;

public class class_4597 {
	/** Stand-in for net/minecraft/client/render/VertexConsumerProvider$Immediate. */
	public static class class_4598 {
		public void method_22994(class_1921 a0) { } // draw
	}
}
