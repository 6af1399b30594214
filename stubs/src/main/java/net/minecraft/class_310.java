// Stand-in for Minecraft's net.minecraft.client.MinecraftClient (plain, see README).
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * The client, a singleton ({@link #method_1551()}). It makes its window (960 x 540, GUI scale 2), options,
 * keyboard (with the in-memory clipboard), mouse, sound manager, HUD, font, language manager, texture manager,
 * game renderer and render buffers; the host sets the player, world, interaction manager and the like when the
 * player joins.
 * {@link #method_1507} (setScreen) replaces the screen; {@link #method_1574()} (tick) runs one client tick.
 * Tasks given to {@link #execute} from another thread run at the start of the next tick.
 */
public class class_310 extends class_1255<Runnable> {
	private static class_310 field_1700; // instance

	public class_638 field_1687; // world
	public final class_315 field_1690; // options
	public final File field_1697; // runDirectory
	public final class_329 field_1705; // inGameHud
	public class_746 field_1724; // player
	public final class_312 field_1729; // mouse
	public class_437 field_1755; // currentScreen
	public class_636 field_1761; // interactionManager
	public class_239 field_1765; // crosshairTarget
	public final class_327 field_1772; // textRenderer
	public class_757 field_1773; // gameRenderer
	public final class_761 field_1769 = new class_761(); // worldRenderer
	public final class_702 field_1713 = new class_702(); // particleManager
	public final class_309 field_1774; // keyboard
	public class_1297 field_1719; // cameraEntity
	/**
	 * Always 960 x 540 at GUI scale 2, whereas Minecraft's client sizes its window from its launch
	 * settings and takes the scale from the guiScale option.
	 */
	private final class_1041 window = new class_1041(960, 540, 2);
	private final class_320 session;
	private final class_1144 soundManager = new class_1144();
	private final class_1076 languageManager;
	private final class_1060 textureManager;
	private final class_7497 apiServices;
	private final List<String> joinedServers = new ArrayList<>();
	private class_3300 resourceManager;
	private class_642 currentServerEntry;
	private final class_4599 bufferBuilders = new class_4599();

	public class_310(File runDirectory, class_320 session) {
		super("Client");
		field_1700 = this;
		this.field_1697 = runDirectory;
		this.session = session;
		this.languageManager = new class_1076();
		this.field_1690 = new class_315(this, runDirectory);
		this.field_1690.field_1883 = languageManager.method_4669();
		this.field_1774 = new class_309(this);
		this.field_1729 = new class_312(this);
		this.field_1705 = new class_329();
		this.field_1772 = new class_327();
		this.textureManager = new class_1060();
		this.field_1773 = new class_757();
		// Stores and prints the server id instead of sending the join to the session server, as
		// authlib's Yggdrasil session service does.
		MinecraftSessionService sessionService = (UUID profileId, String token, String serverId) -> {
			synchronized (joinedServers) {
				joinedServers.add(serverId);
			}
			MinecraftSessionService.record(profileId, session.method_1676(), serverId);
			System.out.println("[session] join server " + serverId);
		};
		this.apiServices = new class_7497(sessionService);
		bootstrap();
	}

	/** Registers the sound events (Minecraft's bootstrap does this before the client starts). */
	private static void bootstrap() {
		java.util.Objects.requireNonNull(class_3417.field_15015);
	}

	public static class_310 method_1551() { return field_1700; } // getInstance

	/**
	 * Shows {@code screen} (null: none). The old screen gets Fabric's remove event and its removed(); key bindings
	 * are released; the new screen is initialised with the window's scaled size.
	 */
	public void method_1507(class_437 screen) { // setScreen
		class_437 old = field_1755;
		if (old != null) {
			ScreenEvents.remove(old).invoker().onRemove(old);
			old.method_25432();
		}
		// A null screen stays null here, whereas Minecraft's client shows the title screen when no
		// world is loaded and the death screen when the player is dead.
		field_1755 = screen;
		if (screen != null) {
			class_304.unpressAll();
			screen.method_25423(window.method_4486(), window.method_4502());
		}
	}

	/**
	 * One client tick: queued tasks, Fabric's start-of-tick event, the screen's tick (with Fabric's screen tick
	 * events), the inventory, chat, command and drop keys when no screen is open (drop: the selected stack, with
	 * Ctrl all of it), Fabric's end-of-tick event. (The world is ticked by the host, after this.)
	 */
	public void method_1574() { // tick
		method_5383();
		ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
		class_437 screen = field_1755;
		if (screen != null) {
			ScreenEvents.beforeTick(screen).invoker().beforeTick(screen);
			screen.method_25393();
			ScreenEvents.afterTick(screen).invoker().afterTick(screen);
		}
		handleInputEvents();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	private void handleInputEvents() {
		while (field_1690.field_1822.method_1436()) {
			if (field_1755 == null && field_1724 != null) method_1507(new class_490(field_1724));
		}
		class_304 chat = class_304.byId("key.chat");
		while (chat != null && chat.method_1436()) {
			if (field_1755 == null && field_1724 != null) method_1507(new class_408("", false));
		}
		class_304 command = class_304.byId("key.command");
		while (command != null && command.method_1436()) {
			if (field_1755 == null && field_1724 != null) method_1507(new class_408("/", false));
		}
		class_304 drop = class_304.byId("key.drop");
		while (drop != null && drop.method_1436()) {
			// No spectator check and no hand swing after a drop, unlike Minecraft's client, which
			// drops only for a non-spectator and swings the main hand when the drop succeeds.
			if (field_1755 == null && field_1724 != null) field_1724.method_7290(class_3675.method_15987(window, 341) || class_3675.method_15987(window, 345));
		}
	}

	/** A left click: true when the crosshair aims at an entity or a block (what the hit does is the host's part). */
	public boolean method_1536() { // doAttack
		return field_1765 != null && field_1765.method_17783() != class_239.class_240.field_1333;
	}

	/** With the left button held on a block: crack particles on the hit side, then it breaks at once (no break progress). */
	public void method_1590(boolean breaking) { // handleBlockBreaking
		if (!breaking || !(field_1765 instanceof class_3965 hit) || field_1687.method_8320(hit.method_17777()).method_26215()) return;
		field_1687.method_74254(hit.method_17777(), hit.method_17780());
		field_1761.method_2899(hit.method_17777());
	}

	public class_1041 method_22683() { return window; } // getWindow
	public class_320 method_1548() { return session; } // getSession
	public class_1144 method_1483() { return soundManager; } // getSoundManager
	public class_1076 method_1526() { return languageManager; } // getLanguageManager
	public class_1060 method_1531() { return textureManager; } // getTextureManager
	public class_7497 method_73361() { return apiServices; } // getApiServices

	/** The network handler of the player, null when not connected. */
	public class_634 method_1562() { return field_1724 == null ? null : field_1724.field_3944; } // getNetworkHandler

	public class_642 method_1558() { return currentServerEntry; } // getCurrentServerEntry

	/** Host-facing: the server the client is connected to. */
	public void setCurrentServerEntry(class_642 serverEntry) { this.currentServerEntry = serverEntry; }

	/** The entity the camera follows: the player unless another camera entity was set. */
	public class_1297 method_1560() { return field_1719 != null ? field_1719 : field_1724; } // getCameraEntity

	/** A multiplayer client never pauses. */
	public boolean method_1493() { return false; } // isPaused

	/** No frames are drawn, so the frame rate is 0. */
	public int method_47599() { return 0; } // getCurrentFps

	/** No overlay (such as a resource reload) is ever shown. */
	public class_4071 method_18506() { return null; } // getOverlay

	/** Whether a shift key is held. */
	public boolean method_74187() { // hasShiftDown
		return class_3675.method_15987(window, 340) || class_3675.method_15987(window, 344);
	}

	public class_3300 method_1478() { return resourceManager; } // getResourceManager

	/** Host-facing: sets the resource manager. */
	public void setResourceManager(class_3300 resourceManager) { this.resourceManager = resourceManager; }

	public class_4599 method_22940() { return bufferBuilders; } // getBufferBuilders

	/** Host-facing: the server ids given to the session service's joinServer, oldest first. */
	public List<String> joinedServers() {
		synchronized (joinedServers) {
			return List.copyOf(joinedServers);
		}
	}
}
