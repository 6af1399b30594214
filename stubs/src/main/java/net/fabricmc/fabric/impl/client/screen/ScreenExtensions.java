// Stand-in for Fabric API's net.fabricmc.fabric.impl.client.screen.ScreenExtensions (plain, see README).
package net.fabricmc.fabric.impl.client.screen;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

/**
 * The per-screen events of one screen, kept in a weak map keyed by the screen. {@link #reset} (host-facing)
 * replaces them with fresh events; the screen's init calls it before {@code ScreenEvents.BEFORE_INIT}.
 */
public final class ScreenExtensions {
	private static final Map<class_437, ScreenExtensions> BY_SCREEN = Collections.synchronizedMap(new WeakHashMap<>());

	/** The events of {@code screen}, created on first use. */
	public static ScreenExtensions getExtensions(class_437 screen) {
		// Fabric keeps these events on the screen object itself and fails with an
		// IllegalStateException when they were never initialised; this stub makes them on demand,
		// so listeners added before init are dropped when reset runs at init.
		return BY_SCREEN.computeIfAbsent(screen, s -> new ScreenExtensions());
	}

	/** Host-facing: drops the listeners of {@code screen}; called at the start of each screen init. */
	public static void reset(class_437 screen) {
		BY_SCREEN.put(screen, new ScreenExtensions());
	}

	public final Event<ScreenEvents.Remove> remove = EventFactory.createArrayBacked(ScreenEvents.Remove.class,
			callbacks -> screen -> {
				for (ScreenEvents.Remove callback : callbacks) callback.onRemove(screen);
			});

	public final Event<ScreenEvents.BeforeRender> beforeRender = EventFactory.createArrayBacked(
			ScreenEvents.BeforeRender.class, callbacks -> (screen, context, mouseX, mouseY, tickDelta) -> {
				for (ScreenEvents.BeforeRender callback : callbacks) callback.beforeRender(screen, context, mouseX, mouseY, tickDelta);
			});

	public final Event<ScreenEvents.AfterRender> afterRender = EventFactory.createArrayBacked(
			ScreenEvents.AfterRender.class, callbacks -> (screen, context, mouseX, mouseY, tickDelta) -> {
				for (ScreenEvents.AfterRender callback : callbacks) callback.afterRender(screen, context, mouseX, mouseY, tickDelta);
			});

	public final Event<ScreenEvents.AfterBackground> afterBackground = EventFactory.createArrayBacked(
			ScreenEvents.AfterBackground.class, callbacks -> (screen, context, mouseX, mouseY, tickDelta) -> {
				for (ScreenEvents.AfterBackground callback : callbacks) {
					callback.afterBackground(screen, context, mouseX, mouseY, tickDelta);
				}
			});

	public final Event<ScreenEvents.BeforeTick> beforeTick = EventFactory.createArrayBacked(ScreenEvents.BeforeTick.class,
			callbacks -> screen -> {
				for (ScreenEvents.BeforeTick callback : callbacks) callback.beforeTick(screen);
			});

	public final Event<ScreenEvents.AfterTick> afterTick = EventFactory.createArrayBacked(ScreenEvents.AfterTick.class,
			callbacks -> screen -> {
				for (ScreenEvents.AfterTick callback : callbacks) callback.afterTick(screen);
			});

	public final Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick = EventFactory.createArrayBacked(
			ScreenMouseEvents.AllowMouseClick.class, callbacks -> (screen, click) -> {
				for (ScreenMouseEvents.AllowMouseClick callback : callbacks) {
					if (!callback.allowMouseClick(screen, click)) return false;
				}
				return true;
			});

	public final Event<ScreenMouseEvents.BeforeMouseClick> beforeMouseClick = EventFactory.createArrayBacked(
			ScreenMouseEvents.BeforeMouseClick.class, callbacks -> (screen, click) -> {
				for (ScreenMouseEvents.BeforeMouseClick callback : callbacks) callback.beforeMouseClick(screen, click);
			});

	public final Event<ScreenMouseEvents.AfterMouseClick> afterMouseClick = EventFactory.createArrayBacked(
			ScreenMouseEvents.AfterMouseClick.class, callbacks -> (screen, click, consumed) -> {
				for (ScreenMouseEvents.AfterMouseClick callback : callbacks) consumed = callback.afterMouseClick(screen, click, consumed);
				return consumed;
			});

	public final Event<ScreenMouseEvents.AllowMouseRelease> allowMouseRelease = EventFactory.createArrayBacked(
			ScreenMouseEvents.AllowMouseRelease.class, callbacks -> (screen, click) -> {
				for (ScreenMouseEvents.AllowMouseRelease callback : callbacks) {
					if (!callback.allowMouseRelease(screen, click)) return false;
				}
				return true;
			});

	public final Event<ScreenMouseEvents.BeforeMouseRelease> beforeMouseRelease = EventFactory.createArrayBacked(
			ScreenMouseEvents.BeforeMouseRelease.class, callbacks -> (screen, click) -> {
				for (ScreenMouseEvents.BeforeMouseRelease callback : callbacks) callback.beforeMouseRelease(screen, click);
			});

	public final Event<ScreenMouseEvents.AfterMouseRelease> afterMouseRelease = EventFactory.createArrayBacked(
			ScreenMouseEvents.AfterMouseRelease.class, callbacks -> (screen, click, consumed) -> {
				for (ScreenMouseEvents.AfterMouseRelease callback : callbacks) consumed = callback.afterMouseRelease(screen, click, consumed);
				return consumed;
			});

	public final Event<ScreenMouseEvents.AllowMouseDrag> allowMouseDrag = EventFactory.createArrayBacked(
			ScreenMouseEvents.AllowMouseDrag.class, callbacks -> (screen, click, h, v) -> {
				for (ScreenMouseEvents.AllowMouseDrag callback : callbacks) {
					if (!callback.allowMouseDrag(screen, click, h, v)) return false;
				}
				return true;
			});

	public final Event<ScreenMouseEvents.BeforeMouseDrag> beforeMouseDrag = EventFactory.createArrayBacked(
			ScreenMouseEvents.BeforeMouseDrag.class, callbacks -> (screen, click, h, v) -> {
				for (ScreenMouseEvents.BeforeMouseDrag callback : callbacks) callback.beforeMouseDrag(screen, click, h, v);
			});

	public final Event<ScreenMouseEvents.AfterMouseDrag> afterMouseDrag = EventFactory.createArrayBacked(
			ScreenMouseEvents.AfterMouseDrag.class, callbacks -> (screen, click, h, v, consumed) -> {
				for (ScreenMouseEvents.AfterMouseDrag callback : callbacks) consumed = callback.afterMouseDrag(screen, click, h, v, consumed);
				return consumed;
			});

	public final Event<ScreenMouseEvents.AllowMouseScroll> allowMouseScroll = EventFactory.createArrayBacked(
			ScreenMouseEvents.AllowMouseScroll.class, callbacks -> (screen, x, y, h, v) -> {
				for (ScreenMouseEvents.AllowMouseScroll callback : callbacks) {
					if (!callback.allowMouseScroll(screen, x, y, h, v)) return false;
				}
				return true;
			});

	public final Event<ScreenMouseEvents.BeforeMouseScroll> beforeMouseScroll = EventFactory.createArrayBacked(
			ScreenMouseEvents.BeforeMouseScroll.class, callbacks -> (screen, x, y, h, v) -> {
				for (ScreenMouseEvents.BeforeMouseScroll callback : callbacks) callback.beforeMouseScroll(screen, x, y, h, v);
			});

	public final Event<ScreenMouseEvents.AfterMouseScroll> afterMouseScroll = EventFactory.createArrayBacked(
			ScreenMouseEvents.AfterMouseScroll.class, callbacks -> (screen, x, y, h, v, consumed) -> {
				for (ScreenMouseEvents.AfterMouseScroll callback : callbacks) consumed = callback.afterMouseScroll(screen, x, y, h, v, consumed);
				return consumed;
			});

	public final Event<ScreenKeyboardEvents.AllowKeyPress> allowKeyPress = EventFactory.createArrayBacked(
			ScreenKeyboardEvents.AllowKeyPress.class, callbacks -> (screen, key) -> {
				for (ScreenKeyboardEvents.AllowKeyPress callback : callbacks) {
					if (!callback.allowKeyPress(screen, key)) return false;
				}
				return true;
			});

	public final Event<ScreenKeyboardEvents.BeforeKeyPress> beforeKeyPress = EventFactory.createArrayBacked(
			ScreenKeyboardEvents.BeforeKeyPress.class, callbacks -> (screen, key) -> {
				for (ScreenKeyboardEvents.BeforeKeyPress callback : callbacks) callback.beforeKeyPress(screen, key);
			});

	public final Event<ScreenKeyboardEvents.AfterKeyPress> afterKeyPress = EventFactory.createArrayBacked(
			ScreenKeyboardEvents.AfterKeyPress.class, callbacks -> (screen, key, consumed) -> {
				for (ScreenKeyboardEvents.AfterKeyPress callback : callbacks) consumed = callback.afterKeyPress(screen, key, consumed);
				return consumed;
			});

	public final Event<ScreenKeyboardEvents.AllowKeyRelease> allowKeyRelease = EventFactory.createArrayBacked(
			ScreenKeyboardEvents.AllowKeyRelease.class, callbacks -> (screen, key) -> {
				for (ScreenKeyboardEvents.AllowKeyRelease callback : callbacks) {
					if (!callback.allowKeyRelease(screen, key)) return false;
				}
				return true;
			});

	public final Event<ScreenKeyboardEvents.BeforeKeyRelease> beforeKeyRelease = EventFactory.createArrayBacked(
			ScreenKeyboardEvents.BeforeKeyRelease.class, callbacks -> (screen, key) -> {
				for (ScreenKeyboardEvents.BeforeKeyRelease callback : callbacks) callback.beforeKeyRelease(screen, key);
			});

	public final Event<ScreenKeyboardEvents.AfterKeyRelease> afterKeyRelease = EventFactory.createArrayBacked(
			ScreenKeyboardEvents.AfterKeyRelease.class, callbacks -> (screen, key, consumed) -> {
				for (ScreenKeyboardEvents.AfterKeyRelease callback : callbacks) consumed = callback.afterKeyRelease(screen, key, consumed);
				return consumed;
			});

	private ScreenExtensions() {
	}
}
