// Stand-in for Minecraft's client.gui.widget.ClickableWidget (plain, see README).
package net.minecraft;

/**
 * A widget: position, size, message, active/visible, hovered and focused. A left click on it (active, visible,
 * under the pointer) plays the click sound and calls {@link #method_25348} (onClick); release and drag with the
 * left button call onRelease and onDrag. {@link #method_25394} (render) updates the hovered state and draws the
 * widget through {@link #method_48579} (renderWidget) while it is visible.
 */
public abstract class class_339 implements class_4068, class_364, class_8021 {
	protected int field_22758; // width
	protected int field_22759; // height
	private int x;
	private int y;
	private class_2561 message;
	protected boolean field_22762; // hovered
	public boolean field_22763 = true; // active
	public boolean field_22764 = true; // visible
	protected float field_22765 = 1.0F; // alpha
	private boolean focused;
	private class_7919 tooltip;

	public class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.field_22758 = width;
		this.field_22759 = height;
		this.message = message;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) { // render
		if (!field_22764) return;
		field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
		// Minecraft also shows the tooltip set by setTooltip here while the widget is hovered or
		// focused, but this stub only stores it, so it is never drawn.
		method_48579(context, mouseX, mouseY, deltaTicks);
	}

	protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks); // renderWidget

	/** Narration parts of this widget; the stand-in host has no narrator. */
	protected abstract void method_47399(class_6382 builder); // appendClickableNarrations

	public final void method_37020(class_6382 builder) { // appendNarrations
		method_47399(builder);
	}

	/**
	 * This stub leaves it empty, while Minecraft adds the widget's title and usage hints to the
	 * builder.
	 */
	protected void method_37021(class_6382 builder) { } // appendDefaultNarrations

	public void method_25348(class_11909 click, boolean doubled) { } // onClick

	public void method_25350(class_11909 click) { } // onRelease

	protected void method_25349(class_11909 click, double offsetX, double offsetY) { } // onDrag

	/** Only the left button clicks a widget. */
	protected boolean method_25351(class_11910 input) { return input.button() == 0; } // isValidClickButton

	@Override
	public boolean method_25402(class_11909 click, boolean doubled) { // mouseClicked
		if (field_22763 && field_22764 && method_25351(click.buttonInfo()) && method_25405(click.comp_4798(), click.comp_4799())) {
			method_25354(class_310.method_1551().method_1483());
			method_25348(click, doubled);
			return true;
		}
		return false;
	}

	@Override
	public boolean method_25406(class_11909 click) { // mouseReleased
		if (method_25351(click.buttonInfo())) {
			method_25350(click);
			return true;
		}
		return false;
	}

	@Override
	public boolean method_25403(class_11909 click, double offsetX, double offsetY) { // mouseDragged
		if (method_25351(click.buttonInfo())) {
			method_25349(click, offsetX, offsetY);
			return true;
		}
		return false;
	}

	/** Active, visible and the point inside. */
	@Override
	public boolean method_25405(double mouseX, double mouseY) { // isMouseOver
		return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
	}

	/** Plays the button click sound. */
	public void method_25354(class_1144 soundManager) { // playDownSound
		soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
	}

	public boolean method_49606() { return field_22762; } // isHovered

	public boolean method_25367() { return field_22762 || focused; } // isSelected

	@Override
	public void method_25365(boolean focused) { this.focused = focused; } // setFocused

	@Override
	public boolean method_25370() { return focused; } // isFocused

	public void method_25355(class_2561 message) { this.message = message; } // setMessage

	public class_2561 method_25369() { return message; } // getMessage

	public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; } // setTooltip

	public class_7919 method_51254() { return tooltip; } // getTooltip

	@Override
	public int method_46426() { return x; } // getX
	@Override
	public int method_46427() { return y; } // getY
	@Override
	public void method_46421(int x) { this.x = x; } // setX
	@Override
	public void method_46419(int y) { this.y = y; } // setY
	@Override
	public int method_25368() { return field_22758; } // getWidth
	@Override
	public int method_25364() { return field_22759; } // getHeight

	public void method_25358(int width) { this.field_22758 = width; } // setWidth

	public void method_53533(int height) { this.field_22759 = height; } // setHeight

	public void method_55445(int width, int height) { // setDimensions
		this.field_22758 = width;
		this.field_22759 = height;
	}
}
