// Stand-in for Minecraft's client.gl.RenderPipelines (plain, see README): pipeline constants the mod passes to the draw context.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
	public static final RenderPipeline field_56883 = new RenderPipeline(class_2960.method_60656("pipeline/gui_textured")); // GUI_TEXTURED

	private class_10799() {
	}
}
