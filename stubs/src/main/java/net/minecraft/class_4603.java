// Stand-in for Minecraft's net.minecraft.client.gui.hud.InGameOverlayRenderer (plain, see README): only the class, as OverlayMixin targets it.
package net.minecraft;

public class class_4603 {
	/** The water overlay; the stand-in draws no textures. */
	private static void method_23068(class_310 client, class_4587 matrices, class_4597 vertexConsumers) { } // renderUnderwaterOverlay

	/** The in-wall overlay; the stand-in draws no textures. */
	private static void method_23069(class_4587 matrices, class_4597 vertexConsumers) { } // renderInWallOverlay

	/** The fire overlay; the stand-in draws no textures. */
	private static void method_23070(class_4587 matrices, class_4597 vertexConsumers) { } // renderFireOverlay
}
