// Stand-in for Minecraft's client.gui.screen.Screen (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;

/**
 * A screen: a title, a size in scaled pixels, and its children (input), drawables (drawn in order) and
 * selectables. {@link #method_25423(int, int)} (init) clears them, fires Fabric's BEFORE_INIT, runs the subclass
 * init {@link #method_25426()}, focuses the initial element and fires AFTER_INIT. Input goes to the children as
 * {@link class_4069} describes; Escape closes the screen when {@link #method_25422()} allows it.
 */
public abstract class class_437 implements class_4069, class_4068 {
	protected final class_2561 field_22785; // title
	protected final class_310 field_22787; // client
	protected final class_327 field_22793; // textRenderer
	public int field_22789; // width
	public int field_22790; // height
	private final List<class_364> children = new ArrayList<>();
	private final List<class_4068> drawables = new ArrayList<>();
	private final List<class_364> selectables = new ArrayList<>();
	private class_364 focused;
	private boolean dragging;
	private class_364 initialFocus;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
		this.field_22787 = class_310.method_1551();
		this.field_22793 = field_22787 == null ? null : field_22787.field_1772;
	}

	public class_2561 method_25440() { return field_22785; } // getTitle

	/** Sets the size and builds the screen: clear, BEFORE_INIT, {@link #method_25426()}, initial focus, AFTER_INIT. */
	public final void method_25423(int width, int height) { // init
		this.field_22789 = width;
		this.field_22790 = height;
		clearChildren();
		ScreenExtensions.reset(this);
		ScreenEvents.BEFORE_INIT.invoker().beforeInit(field_22787, this, width, height);
		method_25426();
		method_20085();
		ScreenEvents.AFTER_INIT.invoker().afterInit(field_22787, this, width, height);
	}

	/** The subclass's widget set-up. */
	protected void method_25426() { } // init

	/** Rebuilds the widgets at the current size, without the Fabric init events (as in Minecraft). */
	protected void method_41843() { // clearAndInit
		clearChildren();
		method_25426();
		method_20085();
	}

	/** Focuses the element given to {@link #method_48265} during init, if any. */
	protected void method_20085() { // setInitialFocus
		if (initialFocus != null) method_25395(initialFocus);
	}

	protected void method_48265(class_364 element) { // setInitialFocus
		this.initialFocus = element;
	}

	protected void clearChildren() {
		children.clear();
		drawables.clear();
		selectables.clear();
		focused = null;
		dragging = false;
		initialFocus = null;
	}

	/** Adds a child that is drawn and takes input. Public here (protected in Minecraft) for Fabric's Screens. */
	public <T extends class_364 & class_4068> T method_37063(T child) { // addDrawableChild
		drawables.add(child);
		return method_25429(child);
	}

	/** Adds something that is only drawn. */
	protected <T extends class_4068> T method_37060(T drawable) { // addDrawable
		drawables.add(drawable);
		return drawable;
	}

	/** Adds a child that takes input but is not drawn by the screen. */
	protected <T extends class_364> T method_25429(T child) { // addSelectableChild
		children.add(child);
		selectables.add(child);
		return child;
	}

	/** Removes a child. Public here (protected in Minecraft) for Fabric's Screens. */
	public void method_37066(class_364 child) { // remove
		if (child instanceof class_4068 d) drawables.remove(d);
		children.remove(child);
		selectables.remove(child);
		if (focused == child) focused = null;
	}

	@Override
	public List<? extends class_364> method_25396() { return children; } // children

	@Override
	public boolean method_25397() { return dragging; } // isDragging

	@Override
	public void method_25398(boolean dragging) { this.dragging = dragging; } // setDragging

	@Override
	public class_364 method_25399() { return focused; } // getFocused

	@Override
	public void method_25395(class_364 element) { // setFocused
		if (focused == element) return;
		if (focused != null) focused.method_25365(false);
		if (element != null) element.method_25365(true);
		focused = element;
	}

	/** Draws the drawables in the order they were added. */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) { // render
		for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, deltaTicks);
	}

	/**
	 * What the game draws each frame for the current screen: Fabric's beforeRender, the background, the screen,
	 * Fabric's afterRender. The host calls this to show the screen.
	 */
	public final void method_47413(class_332 context, int mouseX, int mouseY, float deltaTicks) { // renderWithTooltip
		ScreenEvents.beforeRender(this).invoker().beforeRender(this, context, mouseX, mouseY, deltaTicks);
		method_25420(context, mouseX, mouseY, deltaTicks);
		method_25394(context, mouseX, mouseY, deltaTicks);
		ScreenEvents.afterRender(this).invoker().afterRender(this, context, mouseX, mouseY, deltaTicks);
	}

	/** In a world: the translucent dark gradient over the game, as Minecraft draws it; then Fabric's afterBackground. */
	public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) { // renderBackground
		if (field_22787 != null && field_22787.field_1687 != null) {
			context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
		}
		ScreenEvents.afterBackground(this).invoker().afterBackground(this, context, mouseX, mouseY, deltaTicks);
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		if (input.comp_4795() == 256 && method_25422()) {
			method_25419();
			return true;
		}
		// Tab and the arrow keys move no focus here, unlike Minecraft's screen, which uses them to
		// navigate between elements.
		return class_4069.super.method_25404(input);
	}

	public boolean method_25422() { return true; } // shouldCloseOnEsc

	/** Closes the screen: the client shows no screen. */
	public void method_25419() { // close
		field_22787.method_1507(null);
	}

	/** Called when the screen is replaced or closed. */
	public void method_25432() { } // removed

	public void method_25393() { } // tick

	public boolean method_25421() { return true; } // shouldPause

	/** The tooltip lines Minecraft shows for an item stack (the stack's own tooltip). */
	public static List<class_2561> method_25408(class_310 client, class_1799 stack) { // getTooltipFromItem
		return stack.method_7950(class_1792.class_9635.field_51353, client.field_1724, class_1836.field_41070);
	}
}
