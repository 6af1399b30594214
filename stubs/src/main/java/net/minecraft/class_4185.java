// Stand-in for Minecraft's client.gui.widget.ButtonWidget (plain, see README).
package net.minecraft;

import java.util.function.Supplier;

/**
 * A button: a click (or Enter/Space while focused) calls its press action. It draws its message centred through
 * {@link #method_75752}, which subclasses replace to draw themselves.
 */
public class class_4185 extends class_339 {
	protected static final class_7841 field_40754 = Supplier::get; // DEFAULT_NARRATION_SUPPLIER
	protected final class_4241 onPress;
	/**
	 * This is only stored: this stub never asks it for a narration, unlike Minecraft, whose button
	 * builds its narration message through it.
	 */
	protected final class_7841 narrationSupplier;

	protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress,
			class_7841 narrationSupplier) {
		super(x, y, width, height, message);
		this.onPress = onPress;
		this.narrationSupplier = narrationSupplier;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) { // builder
		return new class_7840(message, onPress);
	}

	/** Runs the press action. */
	public void method_25306() { // onPress
		onPress.onPress(this);
	}

	@Override
	public void method_25348(class_11909 click, boolean doubled) { // onClick
		method_25306();
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		if (!field_22763 || !field_22764) return false;
		int key = input.comp_4795();
		if (key == 257 || key == 32 || key == 335) {
			method_25354(class_310.method_1551().method_1483());
			method_25306();
			return true;
		}
		return false;
	}

	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) { // renderWidget
		method_75752(context, mouseX, mouseY, deltaTicks);
	}

	/** Draws the button's content: its message, centred, white (grey when inactive). */
	protected void method_75752(class_332 context, int mouseX, int mouseY, float deltaTicks) { // drawContent
		class_327 font = class_310.method_1551().field_1772;
		context.method_27534(font, method_25369(), method_46426() + method_25368() / 2,
				method_46427() + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	@Override
	protected void method_47399(class_6382 builder) { // appendClickableNarrations
		method_37021(builder);
	}

	/** What a button does when pressed. */
	@FunctionalInterface
	public interface class_4241 {
		void onPress(class_4185 button);
	}

	/** Makes the narration text of a button from its default text. */
	@FunctionalInterface
	public interface class_7841 {
		class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
	}

	/** Builds a button: position and size (default 150 x 20 at 0,0), tooltip. */
	public static class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private class_7919 tooltip;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;
		private class_7841 narrationSupplier = field_40754;

		public class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public class_7840 method_46433(int x, int y) { // position
			this.x = x;
			this.y = y;
			return this;
		}

		public class_7840 method_46432(int width) { // width
			this.width = width;
			return this;
		}

		public class_7840 method_46437(int width, int height) { // size
			this.width = width;
			this.height = height;
			return this;
		}

		public class_7840 method_46434(int x, int y, int width, int height) { // dimensions
			return method_46433(x, y).method_46437(width, height);
		}

		public class_7840 method_46436(class_7919 tooltip) { // tooltip
			this.tooltip = tooltip;
			return this;
		}

		public class_7840 method_46435(class_7841 narrationSupplier) { // narrationSupplier
			this.narrationSupplier = narrationSupplier;
			return this;
		}

		public class_4185 method_46431() { // build
			class_4185 button = new class_4185(x, y, width, height, message, onPress, narrationSupplier);
			button.method_47400(tooltip);
			return button;
		}
	}
}
