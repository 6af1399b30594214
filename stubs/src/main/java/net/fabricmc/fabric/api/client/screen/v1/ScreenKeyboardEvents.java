// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents (plain, see README).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;
import net.minecraft.class_11908;
import net.minecraft.class_437;

/**
 * Per-screen key events. For each key: allow (stops at the first false; false cancels the key), before, the
 * screen's own handling, after (each listener gets the "consumed" value the previous one returned).
 */
public final class ScreenKeyboardEvents {
	private ScreenKeyboardEvents() {
	}

	/**
	 * As with the other per-screen events, a screen not yet initialised gets fresh events on first
	 * access here, where Fabric throws an IllegalStateException.
	 */
	public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).allowKeyPress;
	}

	public static Event<BeforeKeyPress> beforeKeyPress(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeKeyPress;
	}

	public static Event<AfterKeyPress> afterKeyPress(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterKeyPress;
	}

	public static Event<AllowKeyRelease> allowKeyRelease(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).allowKeyRelease;
	}

	public static Event<BeforeKeyRelease> beforeKeyRelease(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeKeyRelease;
	}

	public static Event<AfterKeyRelease> afterKeyRelease(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterKeyRelease;
	}

	@FunctionalInterface
	public interface AllowKeyPress {
		boolean allowKeyPress(class_437 screen, class_11908 context);
	}

	@FunctionalInterface
	public interface BeforeKeyPress {
		void beforeKeyPress(class_437 screen, class_11908 context);
	}

	@FunctionalInterface
	public interface AfterKeyPress {
		boolean afterKeyPress(class_437 screen, class_11908 context, boolean consumed);
	}

	@FunctionalInterface
	public interface AllowKeyRelease {
		boolean allowKeyRelease(class_437 screen, class_11908 context);
	}

	@FunctionalInterface
	public interface BeforeKeyRelease {
		void beforeKeyRelease(class_437 screen, class_11908 context);
	}

	@FunctionalInterface
	public interface AfterKeyRelease {
		boolean afterKeyRelease(class_437 screen, class_11908 context, boolean consumed);
	}
}
