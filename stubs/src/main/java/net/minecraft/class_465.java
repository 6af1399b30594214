// Stand-in for Minecraft's client.gui.screen.ingame.HandledScreen (plain, see README).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

import org.joml.Matrix3x2fStack;

/**
 * A screen over a screen handler (a container): its slots are drawn at (x + slot x, y + slot y), x/y centring the
 * background of backgroundWidth x backgroundHeight. A click on a slot is sent through the interaction manager as
 * a pickup (a quick move with Shift); a click outside the background throws the carried stack. The inventory key
 * closes the screen; the drop key throws from the slot under the pointer (with Ctrl: the stack). Rendering draws
 * the slots' items, the slot under the pointer ({@code focusedSlot}), the titles, the carried stack and the tooltip
 * of the stack under the pointer.
 */
public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
	protected int field_2792 = 176; // backgroundWidth
	protected int field_2779 = 166; // backgroundHeight
	protected int field_25267; // titleX
	protected int field_25268; // titleY
	protected int field_25269; // playerInventoryTitleX
	protected int field_25270; // playerInventoryTitleY
	protected final T field_2797; // handler
	protected final class_2561 field_29347; // playerInventoryTitle
	protected class_1735 field_2787; // focusedSlot
	protected int field_2776; // x
	protected int field_2800; // y
	private class_1735 field_2777; // touchDragSlotStart
	private class_1799 field_2782 = class_1799.field_8037; // touchDragStack
	private boolean field_2783; // doubleClicking
	private boolean field_2789; // touchIsRightClickDrag
	protected final Set<class_1735> field_2793 = new HashSet<>(); // cursorDragSlots
	protected boolean field_2794; // cursorDragging
	private boolean field_2798; // cancelNextRelease

	public class_465(T handler, class_1661 inventory, class_2561 title) {
		super(title);
		this.field_2797 = handler;
		this.field_29347 = class_2561.method_43471("container.inventory");
		this.field_25267 = 8;
		this.field_25268 = 6;
		this.field_25269 = 8;
		this.field_25270 = field_2779 - 94;
	}

	@Override
	public T method_17577() { return field_2797; } // getScreenHandler

	@Override
	protected void method_25426() { // init
		field_2776 = (field_22789 - field_2792) / 2;
		field_2800 = (field_22790 - field_2779) / 2;
	}

	/** The widgets, the container ({@link #method_71085}), then the tooltip of the stack under the pointer. */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) { // render
		super.method_25394(context, mouseX, mouseY, deltaTicks);
		method_71085(context, mouseX, mouseY, deltaTicks);
		// the game's mouse-over tooltip: the stack under the pointer, unless one is carried
		if (field_2787 != null && field_2787.method_7681() && field_2797.method_34255().method_7960())
			context.method_51446(field_22793, field_2787.method_7677(), mouseX, mouseY);
	}

	/** The slots (the one under the pointer becomes {@code focusedSlot}), the titles, then the carried stack. */
	public void method_71085(class_332 context, int mouseX, int mouseY, float deltaTicks) { // renderMain
		field_2787 = null;
		Matrix3x2fStack matrices = context.method_51448();
		matrices.pushMatrix();
		matrices.translate(field_2776, field_2800);
		for (class_1735 slot : field_2797.field_7761) {
			method_2385(context, slot, mouseX, mouseY);
			if (method_2387(slot, mouseX, mouseY)) field_2787 = slot;
		}
		method_2388(context, mouseX, mouseY);
		class_1799 carried = field_2797.method_34255();
		if (!carried.method_7960()) { // the carried stack at the pointer
			context.method_51427(carried, mouseX - field_2776 - 8, mouseY - field_2800 - 8);
			context.method_51431(field_22793, carried, mouseX - field_2776 - 8, mouseY - field_2800 - 8);
		}
		matrices.popMatrix();
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) { // renderBackground
		super.method_25420(context, mouseX, mouseY, deltaTicks);
		method_2389(context, deltaTicks, mouseX, mouseY);
	}

	/** The container background; the stand-in draws no textures. */
	protected void method_2389(class_332 context, float deltaTicks, int mouseX, int mouseY) { } // drawBackground

	/** The title and the player inventory title, relative to x/y. */
	protected void method_2388(class_332 context, int mouseX, int mouseY) { // drawForeground
		context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
		context.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFF404040, false);
	}

	/** A slot's stack with its count, relative to x/y. */
	protected void method_2385(class_332 context, class_1735 slot, int mouseX, int mouseY) { // drawSlot
		class_1799 stack = slot.method_7677();
		if (stack == null || stack.method_7960()) return;
		context.method_51427(stack, slot.field_7873, slot.field_7872);
		context.method_51431(field_22793, stack, slot.field_7873, slot.field_7872);
	}

	/** Whether the pointer is over the 16 x 16 slot area (plus its border). */
	protected boolean method_2387(class_1735 slot, double mouseX, double mouseY) { // isPointOverSlot
		return method_2378(slot.field_7873, slot.field_7872, 16, 16, mouseX, mouseY);
	}

	protected boolean method_2378(int x, int y, int width, int height, double pointX, double pointY) { // isPointWithinBounds
		pointX -= field_2776;
		pointY -= field_2800;
		return pointX >= x - 1 && pointX < x + width + 1 && pointY >= y - 1 && pointY < y + height + 1;
	}

	private class_1735 slotAt(double mouseX, double mouseY) {
		for (class_1735 slot : field_2797.field_7761) {
			if (method_2387(slot, mouseX, mouseY)) return slot;
		}
		return null;
	}

	/**
	 * Widgets first; then a left or right click on a slot picks up / puts down (Shift: quick move), and a click
	 * outside the background throws the carried stack.
	 */
	@Override
	public boolean method_25402(class_11909 click, boolean doubled) { // mouseClicked
		if (super.method_25402(click, doubled)) return true;
		int button = click.method_74245();
		// Only the left and right buttons act on slots here; Minecraft also sends a clone click
		// for the middle button in creative mode.
		if (button != 0 && button != 1) return false;
		class_1735 slot = slotAt(click.comp_4798(), click.comp_4799());
		if (slot != null) {
			method_2383(slot, slot.field_7874, button, click.method_74239() ? class_1713.field_7794 : class_1713.field_7790);
			return true;
		}
		boolean outside = click.comp_4798() < field_2776 || click.comp_4799() < field_2800
				|| click.comp_4798() >= field_2776 + field_2792 || click.comp_4799() >= field_2800 + field_2779;
		if (outside) {
			method_2383(null, -999, button, class_1713.field_7790);
			return true;
		}
		return false;
	}

	@Override
	public boolean method_25403(class_11909 click, double offsetX, double offsetY) { // mouseDragged
		// Only widgets receive drags here, so dragging across slots spreads no stack. Minecraft's
		// handled screen sends quick-craft clicks while the pointer drags over slots.
		return super.method_25403(click, offsetX, offsetY);
	}

	@Override
	public boolean method_25406(class_11909 click) { // mouseReleased
		// A release only reaches widgets here, so it neither ends a slot drag nor collects by
		// double-click, as Minecraft's handled screen does.
		return super.method_25406(click);
	}

	/** Sends a slot click to the server through the interaction manager. */
	protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) { // onMouseClick
		if (slot != null) slotId = slot.field_7874;
		if (field_22787.field_1761 != null) {
			field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, field_22787.field_1724);
		}
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		// Number keys do not swap the slot under the pointer with a hotbar slot here, unlike
		// Minecraft's handled screen.
		if (super.method_25404(input)) return true;
		if (field_22787.field_1690.field_1822.method_1417(input)) {
			method_25419();
			return true;
		}
		class_304 drop = class_304.byId("key.drop");
		if (field_2787 != null && field_2787.method_7681() && drop != null && drop.method_1417(input)) {
			method_2383(field_2787, field_2787.field_7874, input.method_74240() ? 1 : 0, class_1713.field_7795);
			return true;
		}
		return false;
	}

	/** Closes the container for the player, then the screen. */
	@Override
	public void method_25419() { // close
		if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
		super.method_25419();
	}

	@Override
	public boolean method_25421() { return false; } // shouldPause
}
