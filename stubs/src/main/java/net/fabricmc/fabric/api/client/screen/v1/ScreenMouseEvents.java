// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents (plain, see README).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;
import net.minecraft.class_11909;
import net.minecraft.class_437;

/**
 * Per-screen mouse events. For each input: allow (stops at the first false; false cancels the input), before,
 * the screen's own handling, after (each listener gets the "consumed" value the previous one returned).
 */
public final class ScreenMouseEvents {
	private ScreenMouseEvents() {
	}

	/**
	 * A screen that has not been through init gets its events made here on first access, unlike
	 * Fabric, which throws an IllegalStateException for such a screen.
	 */
	public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).allowMouseClick;
	}

	public static Event<BeforeMouseClick> beforeMouseClick(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeMouseClick;
	}

	public static Event<AfterMouseClick> afterMouseClick(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterMouseClick;
	}

	public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).allowMouseRelease;
	}

	public static Event<BeforeMouseRelease> beforeMouseRelease(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeMouseRelease;
	}

	public static Event<AfterMouseRelease> afterMouseRelease(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterMouseRelease;
	}

	public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).allowMouseDrag;
	}

	public static Event<BeforeMouseDrag> beforeMouseDrag(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeMouseDrag;
	}

	public static Event<AfterMouseDrag> afterMouseDrag(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterMouseDrag;
	}

	public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).allowMouseScroll;
	}

	public static Event<BeforeMouseScroll> beforeMouseScroll(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeMouseScroll;
	}

	public static Event<AfterMouseScroll> afterMouseScroll(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterMouseScroll;
	}

	@FunctionalInterface
	public interface AllowMouseClick {
		boolean allowMouseClick(class_437 screen, class_11909 click);
	}

	@FunctionalInterface
	public interface BeforeMouseClick {
		void beforeMouseClick(class_437 screen, class_11909 click);
	}

	@FunctionalInterface
	public interface AfterMouseClick {
		boolean afterMouseClick(class_437 screen, class_11909 click, boolean consumed);
	}

	@FunctionalInterface
	public interface AllowMouseRelease {
		boolean allowMouseRelease(class_437 screen, class_11909 click);
	}

	@FunctionalInterface
	public interface BeforeMouseRelease {
		void beforeMouseRelease(class_437 screen, class_11909 click);
	}

	@FunctionalInterface
	public interface AfterMouseRelease {
		boolean afterMouseRelease(class_437 screen, class_11909 click, boolean consumed);
	}

	@FunctionalInterface
	public interface AllowMouseDrag {
		boolean allowMouseDrag(class_437 screen, class_11909 click, double horizontalAmount, double verticalAmount);
	}

	@FunctionalInterface
	public interface BeforeMouseDrag {
		void beforeMouseDrag(class_437 screen, class_11909 click, double horizontalAmount, double verticalAmount);
	}

	@FunctionalInterface
	public interface AfterMouseDrag {
		boolean afterMouseDrag(class_437 screen, class_11909 click, double horizontalAmount, double verticalAmount,
				boolean consumed);
	}

	@FunctionalInterface
	public interface AllowMouseScroll {
		boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount,
				double verticalAmount);
	}

	@FunctionalInterface
	public interface BeforeMouseScroll {
		void beforeMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount,
				double verticalAmount);
	}

	@FunctionalInterface
	public interface AfterMouseScroll {
		boolean afterMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount,
				double verticalAmount, boolean consumed);
	}
}
