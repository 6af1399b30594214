// Stand-in for Minecraft's client.Mouse (plain, see README).
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

/**
 * The mouse: its position in window pixels and button input. With a screen open, clicks, releases, drags and
 * scrolling go to the screen at the scaled position (with Fabric's allow/before/after mouse events around them);
 * with no screen, buttons go to the key bindings.
 */
public class class_312 {
	private final class_310 client;
	private double x;
	private double y;
	private int activeButton = -1;
	private long lastClickTime;
	private int lastClickButton = -1;

	public class_312(class_310 client) {
		this.client = client;
	}

	public double method_1603() { return x; } // getX
	public double method_1604() { return y; } // getY

	/** The pointer's x in scaled (GUI) pixels. */
	public double method_68879(class_1041 window) { // getScaledX
		return x * window.method_4486() / window.method_4480();
	}

	/** The pointer's y in scaled (GUI) pixels. */
	public double method_68883(class_1041 window) { // getScaledY
		return y * window.method_4502() / window.method_4507();
	}

	/** A button went down (action 1) or up (0) at the current position. */
	public void method_1601(long window, class_11910 input, int action) { // onMouseButton
		class_1041 win = client.method_22683();
		class_437 screen = client.field_1755;
		class_11909 click = new class_11909(method_68879(win), method_68883(win), input);
		if (action == 1) {
			activeButton = input.button();
			if (screen != null) {
				// Wall-clock time here, where Minecraft's Mouse measures the 250 ms double-click
				// window with its monotonic timer.
				long now = System.currentTimeMillis();
				boolean doubled = now - lastClickTime < 250L && lastClickButton == input.button();
				lastClickTime = now;
				lastClickButton = input.button();
				if (!ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) return;
				ScreenMouseEvents.beforeMouseClick(screen).invoker().beforeMouseClick(screen, click);
				boolean consumed = screen.method_25402(click, doubled);
				ScreenMouseEvents.afterMouseClick(screen).invoker().afterMouseClick(screen, click, consumed);
				return;
			}
		} else {
			activeButton = -1;
			if (screen != null) {
				if (!ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, click)) return;
				ScreenMouseEvents.beforeMouseRelease(screen).invoker().beforeMouseRelease(screen, click);
				boolean consumed = screen.method_25406(click);
				ScreenMouseEvents.afterMouseRelease(screen).invoker().afterMouseRelease(screen, click, consumed);
				return;
			}
		}
		class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(input.button());
		class_304.method_1416(key, action == 1);
		if (action == 1) class_304.method_1420(key);
	}

	/** The pointer moved (window pixels): the screen hears of it, and of a drag while a button is held. */
	public void method_1600(long window, double x, double y) { // onCursorPos
		class_1041 win = client.method_22683();
		double oldX = method_68879(win);
		double oldY = method_68883(win);
		this.x = x;
		this.y = y;
		class_437 screen = client.field_1755;
		// With no screen the movement goes no further here, whereas Minecraft's Mouse turns the
		// player's view from it.
		if (screen == null) return;
		double sx = method_68879(win);
		double sy = method_68883(win);
		screen.method_16014(sx, sy);
		if (activeButton != -1) {
			class_11909 click = new class_11909(sx, sy, new class_11910(activeButton, 0));
			double dx = sx - oldX;
			double dy = sy - oldY;
			if (!ScreenMouseEvents.allowMouseDrag(screen).invoker().allowMouseDrag(screen, click, dx, dy)) return;
			ScreenMouseEvents.beforeMouseDrag(screen).invoker().beforeMouseDrag(screen, click, dx, dy);
			boolean consumed = screen.method_25403(click, dx, dy);
			ScreenMouseEvents.afterMouseDrag(screen).invoker().afterMouseDrag(screen, click, dx, dy, consumed);
		}
	}

	/** The wheel turned: with a screen, it scrolls at the pointer. */
	public void method_1598(long window, double horizontal, double vertical) { // onMouseScroll
		class_437 screen = client.field_1755;
		// With no screen the wheel is ignored here, whereas Minecraft's Mouse moves the selected
		// hotbar slot.
		if (screen == null) return;
		class_1041 win = client.method_22683();
		double sx = method_68879(win);
		double sy = method_68883(win);
		if (!ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, sx, sy, horizontal, vertical)) return;
		ScreenMouseEvents.beforeMouseScroll(screen).invoker().beforeMouseScroll(screen, sx, sy, horizontal, vertical);
		boolean consumed = screen.method_25401(sx, sy, horizontal, vertical);
		ScreenMouseEvents.afterMouseScroll(screen).invoker().afterMouseScroll(screen, sx, sy, horizontal, vertical, consumed);
	}

	/** Host-facing: moves the pointer to a position in scaled (GUI) pixels. */
	public void moveTo(double scaledX, double scaledY) {
		class_1041 win = client.method_22683();
		method_1600(0L, scaledX * win.method_4480() / win.method_4486(), scaledY * win.method_4507() / win.method_4502());
	}

	/** Host-facing: moves to a scaled position, then presses and releases a button there. */
	public void click(double scaledX, double scaledY, int button) {
		moveTo(scaledX, scaledY);
		method_1601(0L, new class_11910(button, heldModifiers()), 1);
		method_1601(0L, new class_11910(button, heldModifiers()), 0);
	}

	/** The modifier bits (shift 1, control 2, alt 4) of the keys held in the window's key state, as GLFW hands them to a button event. */
	private int heldModifiers() {
		int mods = 0;
		for (int i = 0; i < 3; i++) {
			if (class_3675.method_15987(client.method_22683(), 340 + i) || class_3675.method_15987(client.method_22683(), 344 + i)) mods |= 1 << i;
		}
		return mods;
	}

	/**
	 * Host-facing: the left button pressed at a scaled position, the pointer moved to another with the button held
	 * (the game draws frames meanwhile: {@code frame} draws one there) and released there.
	 */
	public void drag(double fromX, double fromY, double toX, double toY, Runnable frame) {
		moveTo(fromX, fromY);
		method_1601(0L, new class_11910(0, heldModifiers()), 1);
		moveTo(toX, toY);
		frame.run();
		method_1601(0L, new class_11910(0, heldModifiers()), 0);
	}

	/** Host-facing: moves to a scaled position and turns the wheel by {@code amount} (positive scrolls up). */
	public void scroll(double scaledX, double scaledY, double amount) {
		moveTo(scaledX, scaledY);
		method_1598(0L, 0.0, amount);
	}
}
