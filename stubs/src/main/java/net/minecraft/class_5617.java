// Stand-in for Minecraft's client.render.entity.EntityRendererFactory (plain, see README).
package net.minecraft;

public class class_5617 {
	/** Stand-in for net/minecraft/client/render/entity/EntityRendererFactory$Context. */
	public static class class_5618 {
		public class_630 method_32167(class_5601 a0) { return null; } // getPart
	}
}
