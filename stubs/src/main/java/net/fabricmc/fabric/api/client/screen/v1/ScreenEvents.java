// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenEvents (plain, see README).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Screen init (global) and the per-screen events. The per-screen events of a screen are created anew each time
 * it is initialised, before BEFORE_INIT, so listeners registered in AFTER_INIT do not pile up on resize.
 */
public final class ScreenEvents {
	private ScreenEvents() {
	}

	public static final Event<BeforeInit> BEFORE_INIT = EventFactory.createArrayBacked(BeforeInit.class,
			callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
				for (BeforeInit callback : callbacks) callback.beforeInit(client, screen, scaledWidth, scaledHeight);
			});

	public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
			callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
				for (AfterInit callback : callbacks) callback.afterInit(client, screen, scaledWidth, scaledHeight);
			});

	/**
	 * A screen that has not been through init gets its events created here on first access, unlike
	 * Fabric, which throws an IllegalStateException for such a screen.
	 */
	public static Event<Remove> remove(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).remove;
	}

	public static Event<BeforeRender> beforeRender(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeRender;
	}

	public static Event<AfterRender> afterRender(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterRender;
	}

	public static Event<AfterBackground> afterBackground(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterBackground;
	}

	public static Event<BeforeTick> beforeTick(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).beforeTick;
	}

	public static Event<AfterTick> afterTick(class_437 screen) {
		return ScreenExtensions.getExtensions(screen).afterTick;
	}

	@FunctionalInterface
	public interface BeforeInit {
		void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
	}

	@FunctionalInterface
	public interface AfterInit {
		void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
	}

	@FunctionalInterface
	public interface Remove {
		void onRemove(class_437 screen);
	}

	@FunctionalInterface
	public interface BeforeRender {
		void beforeRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
	}

	@FunctionalInterface
	public interface AfterRender {
		void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
	}

	@FunctionalInterface
	public interface AfterBackground {
		void afterBackground(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
	}

	@FunctionalInterface
	public interface BeforeTick {
		void beforeTick(class_437 screen);
	}

	@FunctionalInterface
	public interface AfterTick {
		void afterTick(class_437 screen);
	}
}
