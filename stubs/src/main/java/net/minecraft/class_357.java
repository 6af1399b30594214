// Stand-in for Minecraft's client.gui.widget.SliderWidget (plain, see README).
package net.minecraft;

/**
 * A slider with a value from 0 to 1. A click or drag sets the value from the pointer's x, Left/Right move it by one
 * pixel's worth; each change calls {@link #method_25344()} (applyValue) and {@link #method_25346()} (updateMessage).
 */
public abstract class class_357 extends class_339 {
	protected double field_22753; // value

	public class_357(int x, int y, int width, int height, class_2561 text, double value) {
		super(x, y, width, height, text);
		this.field_22753 = value;
	}

	protected abstract void method_25346(); // updateMessage

	protected abstract void method_25344(); // applyValue

	@Override
	public void method_25348(class_11909 click, boolean doubled) { // onClick
		setValueFromMouse(click.comp_4798());
	}

	@Override
	protected void method_25349(class_11909 click, double offsetX, double offsetY) { // onDrag
		setValueFromMouse(click.comp_4798());
	}

	@Override
	public void method_25350(class_11909 click) { // onRelease
		method_25354(class_310.method_1551().method_1483());
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		int key = input.comp_4795();
		if (key == 263 || key == 262) {
			float step = key == 263 ? -1.0F : 1.0F;
			setValue(field_22753 + step / (method_25368() - 8));
			return true;
		}
		return false;
	}

	private void setValueFromMouse(double mouseX) {
		setValue((mouseX - (method_46426() + 4)) / (method_25368() - 8));
	}

	private void setValue(double value) {
		double old = field_22753;
		field_22753 = Math.max(0.0, Math.min(1.0, value));
		if (old != field_22753) method_25344();
		method_25346();
	}

	/** Draws the message centred. */
	@Override
	public void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) { // renderWidget
		// Only the message is drawn here; the game's slider also draws its track and its handle.
		class_327 font = class_310.method_1551().field_1772;
		context.method_27534(font, method_25369(), method_46426() + method_25368() / 2,
				method_46427() + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	@Override
	protected void method_47399(class_6382 builder) { } // appendClickableNarrations
}
