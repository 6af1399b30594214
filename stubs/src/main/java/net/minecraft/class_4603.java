// Stand-in for Minecraft's net.minecraft.client.gui.hud.InGameOverlayRenderer (plain, see README): the screen overlays print what they show; nothing is drawn.
package net.minecraft;

/** The overlays in front of the camera (the game draws them with the hand): each prints "[overlay] NAME". */
public class class_4603 {
	/** The water overlay. */
	private static void method_23068(class_310 client, class_4587 matrices, class_4597 vertexConsumers) { // renderUnderwaterOverlay
		System.out.println("[overlay] water");
	}

	/** The in-wall overlay. */
	private static void method_23069(class_4587 matrices, class_4597 vertexConsumers) { // renderInWallOverlay
		System.out.println("[overlay] in wall");
	}

	/** The fire overlay. */
	private static void method_23070(class_4587 matrices, class_4597 vertexConsumers) { // renderFireOverlay
		System.out.println("[overlay] fire");
	}
}
