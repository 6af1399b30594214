// Stand-in for Minecraft's client.Keyboard (plain, see README).
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;

/**
 * The keyboard: the clipboard (kept in memory) and key and character input. With a screen open, a key goes to the
 * screen (with Fabric's allow/before/after key events around it); with no screen, it goes to the key bindings.
 */
public class class_309 {
	private final class_310 client;
	private String clipboard = "";

	public class_309(class_310 client) {
		this.client = client;
	}

	public void method_1455(String text) { clipboard = text == null ? "" : text; } // setClipboard

	public String method_1460() { return clipboard; } // getClipboard

	/**
	 * A key went down (action 1), repeated (2) or up (0). Keeps the held-key state, then: with a screen, the
	 * screen's keyPressed/keyReleased; without, the key bindings on that key (held state, and a press).
	 */
	public void method_1466(long window, int action, class_11908 input) { // onKey
		if (input.comp_4795() != -1) class_3675.setKeyDown(input.comp_4795(), action != 0);
		class_437 screen = client.field_1755;
		if (screen != null) {
			if (action != 0) {
				if (!ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, input)) return;
				ScreenKeyboardEvents.beforeKeyPress(screen).invoker().beforeKeyPress(screen, input);
				boolean consumed = screen.method_25404(input);
				ScreenKeyboardEvents.afterKeyPress(screen).invoker().afterKeyPress(screen, input, consumed);
			} else {
				if (!ScreenKeyboardEvents.allowKeyRelease(screen).invoker().allowKeyRelease(screen, input)) return;
				ScreenKeyboardEvents.beforeKeyRelease(screen).invoker().beforeKeyRelease(screen, input);
				boolean consumed = screen.method_16803(input);
				ScreenKeyboardEvents.afterKeyRelease(screen).invoker().afterKeyRelease(screen, input, consumed);
			}
			return;
		}
		// With no screen, every key, Escape included, only feeds the key bindings here, whereas
		// Minecraft's Keyboard handles Escape itself and opens the game menu.
		class_3675.class_306 key = class_3675.method_15985(input);
		if (action == 0) {
			class_304.method_1416(key, false);
		} else {
			class_304.method_1416(key, true);
			if (action == 1) class_304.method_1420(key);
		}
	}

	/** A character was typed: it goes to the screen, if one is open. */
	public void method_1457(long window, class_11905 input) { // onChar
		class_437 screen = client.field_1755;
		if (screen != null) screen.method_25400(input);
	}

	/**
	 * Host-facing: presses and releases a key (GLFW key code, modifier bits), as the window would report it. The
	 * modifier keys (left shift, control, alt) count as held during the press.
	 */
	public void pressKey(int key, int modifiers) {
		int[] modifierKeys = {340, 341, 342};
		for (int i = 0; i < 3; i++) if ((modifiers & (1 << i)) != 0) class_3675.setKeyDown(modifierKeys[i], true);
		class_11908 input = new class_11908(key, 0, modifiers);
		method_1466(0L, 1, input);
		method_1466(0L, 0, input);
		for (int i = 0; i < 3; i++) if ((modifiers & (1 << i)) != 0) class_3675.setKeyDown(modifierKeys[i], false);
	}

	/** Host-facing: types each character of {@code text}. */
	public void typeText(String text) {
		text.codePoints().forEach(cp -> method_1457(0L, new class_11905(cp, 0)));
	}
}
