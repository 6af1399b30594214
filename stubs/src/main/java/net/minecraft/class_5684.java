// Stand-in for Minecraft's client.gui.tooltip.TooltipComponent (plain, see README).
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;

/** One part of a tooltip: a text line or what some tooltip data draws. */
public interface class_5684 {
	/** A line of text (10 px high). */
	static class_5684 method_32662(class_5481 text) { // of
		return new class_5684() {
			public int method_32661(class_327 font) { return 10; }

			public int method_32664(class_327 font) { return font.method_30880(text); }

			public void method_32665(class_332 context, class_327 font, int x, int y) {
				context.method_51430(font, text, x, y, -1, true);
			}
		};
	}

	/** The component Fabric's TooltipComponentCallback listeners make for the data. */
	static class_5684 method_32663(class_5632 data) { // of
		// Only Fabric listeners are asked here, while Minecraft first builds its own components
		// for bundle and profile data.
		class_5684 c = TooltipComponentCallback.EVENT.invoker().getComponent(data);
		if (c == null) throw new IllegalArgumentException("Unknown TooltipComponent");
		return c;
	}

	int method_32661(class_327 textRenderer); // getHeight

	int method_32664(class_327 textRenderer); // getWidth

	default void method_32665(class_332 context, class_327 textRenderer, int x, int y) {} // drawText

	default void method_32666(class_327 textRenderer, int x, int y, int width, int height, class_332 context) {} // drawItems
}
