// The stand-in host's start (plays the part of Minecraft's launcher and the Fabric loader, see README):
// makes the game folder and the client, loads the mods' entrypoints from fabric.mod.json, joins a
// server and then runs one verb a line from standard input or a file.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.impl.HostReiRegistries;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_5321;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_3300;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9779;
import org.lwjgl.glfw.GLFW;

/**
 * Settings (system properties): {@code host.gameDir} (default {@code run}), {@code host.player}
 * (default {@code Player}), {@code host.uuid}, {@code host.server} (default {@code localhost}),
 * {@code host.lang} (default {@code de_de}), {@code host.serve} (a folder: served by {@link FileServer}, and the
 * mod's overridable outside URLs not set otherwise point there). {@code user.home} is pointed at the game folder.
 */
public final class StandInHost {
	public final class_310 client;
	private final PrintStream out;
	private boolean joined;

	public static void main(String[] args) throws Exception {
		StandInHost host = start(System.out);
		try (Reader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
				: new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
			host.run(new BufferedReader(in));
		}
		System.exit(0);
	}

	private StandInHost(class_310 client, PrintStream out) {
		this.client = client;
		this.out = out;
	}

	/** Boots the client, runs the entrypoints, client-started, command registration and join. */
	public static StandInHost start(PrintStream out) {
		File gameDir = new File(System.getProperty("host.gameDir", "run")).getAbsoluteFile();
		gameDir.mkdirs();
		System.setProperty("host.gameDir", gameDir.getPath());
		System.setProperty("user.home", gameDir.getPath());
		String serve = System.getProperty("host.serve");
		if (serve != null) {
			try {
				String base = FileServer.start(Path.of(serve).toAbsolutePath());
				System.setProperty("host.served", base);
				for (String[] url : new String[][] {{"multimod.ahstats", "ah-stats.json"},
						{"multimod.ahhistory", "ah-history.json"}, {"multimod.tpreport", "tpfail"}, {"multimod.update", "update"},
						{"multimod.ahactive", "auctions/active"}, {"multimod.ahstream", "auctions/stream.sse"},
						{"multimod.market", "market/prices"}, {"multimod.abc", "abc/categorys"},
						{"multimod.markethistory", "market/history/"}, {"multimod.shardrates", "merchant/rates"},
						{"multimod.itemdbrefs", "itemdb/info/refs?service=git-upload-pack"},
						{"multimod.itemdbzip", "itemdb/zip/refs/heads/main"}, {"multimod.itemdbbysha", "itemdb/zip/"},
						{"multimod.twitchuptime", "twitch/uptime/"}, {"multimod.twitchavatar", "twitch/avatar/"},
						{"multimod.discordinvite", "discord/invites/"}, {"multimod.discordicon", "discord/icons/"},
						{"multimod.youtubeavatar", "unavatar/youtube/"}, {"multimod.tiktokavatar", "unavatar/tiktok/"}}) {
					if (System.getProperty(url[0]) == null) System.setProperty(url[0], base + url[1]);
				}
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		String name = System.getProperty("host.player", "Player");
		UUID uuid = UUID.fromString(System.getProperty("host.uuid",
				UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString()));
		class_310 mc = new class_310(gameDir, new class_320(name, uuid, "0"));
		mc.setResourceManager(class_3300.ofClassPath(StandInHost.class.getClassLoader()));
		class_7923.field_41178.method_10223(class_2960.method_60654("air"));
		StandInHost host = new StandInHost(mc, out);

		FabricLoader loader = FabricLoader.getInstance();
		for (ClientModInitializer init : loader.getEntrypoints("client", ClientModInitializer.class)) {
			init.onInitializeClient();
		}
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
		host.join(System.getProperty("host.server", "localhost"), new GameProfile(uuid, name));
		var plugins = loader.getEntrypoints("rei_client", REIClientPlugin.class);
		if (!plugins.isEmpty()) {
			HostReiRegistries.reload(plugins);
			out.println("[rei] " + HostReiRegistries.ENTRIES.entries().size() + " entries, groups "
					+ HostReiRegistries.GROUPS.groups().stream().map(g -> g.id() + "=" + g.stacks().size()).toList());
		}
		return host;
	}

	private void join(String address, GameProfile profile) {
		class_634 handler = new class_634(profile, class_5455.host());
		class_638 world = new class_638(handler, class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("dimension")),
				class_2960.method_60656("overworld")));
		class_746 player = new class_746(client, world, handler);
		world.addEntity(player);
		client.field_1687 = world;
		client.field_1724 = player;
		client.field_1761 = new class_636(client, handler);
		client.setCurrentServerEntry(new class_642(address, address));
		ClientCommandInternals.registerCommands(new class_7157() {});
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() {}, client);
		joined = true;
	}

	/** Reads lines until {@code quit} or the end of the input. */
	public void run(BufferedReader in) throws Exception {
		String line;
		while ((line = in.readLine()) != null) {
			if (!line(line)) return;
		}
		line("quit");
	}

	/** Runs one line; returns false after {@code quit}. A crash in the mod is printed and the loop goes on. */
	public boolean line(String line) {
		line = line.strip();
		if (line.isEmpty() || line.startsWith("#")) return true;
		out.println("> " + line);
		try {
			return verb(line);
		} catch (Throwable t) {
			t.printStackTrace(out);
			return true;
		}
	}

	private boolean verb(String line) throws Exception {
		if (line.startsWith("/")) {
			client.field_1724.field_3944.method_45730(line.substring(1));
			return true;
		}
		int sp = line.indexOf(' ');
		String verb = (sp < 0 ? line : line.substring(0, sp)).toLowerCase(Locale.ROOT);
		String rest = sp < 0 ? "" : line.substring(sp + 1).strip();
		String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (verb) {
			case "say" -> client.field_1724.field_3944.method_45729(rest);
			case "recv" -> receive(class_2561.method_43470(rest));
			case "key" -> {
				class_304 binding = class_304.byId(rest);
				if (binding == null) {
					out.println("[host] no key binding " + rest);
					return true;
				}
				binding.method_23481(true);
				binding.hostPress();
				tick(1);
				binding.method_23481(false);
			}
			case "tick" -> tick(a.length > 0 ? Integer.parseInt(a[0]) : 1);
			case "hold" -> {
				var item = class_7923.field_41178.method_63535(class_2960.method_60654(a[0]));
				var inv = client.field_1724.method_31548();
				inv.method_5447(inv.method_67532(), new class_1799(item, a.length > 1 ? Integer.parseInt(a[1]) : 1));
			}
			case "screen" -> screen();
			case "click" -> client.field_1729.click(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
					a.length > 2 ? Integer.parseInt(a[2]) : 0);
			case "press" -> press(rest);
			case "type" -> client.field_1774.typeText(rest);
			case "scroll" -> client.field_1729.scroll(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
					Double.parseDouble(a[2]));
			case "hud" -> {
				class_332 g = new class_332();
				HudRenderCallback.EVENT.invoker().onHudRender(g, class_9779.field_51956);
				g.hostLines().forEach(l -> out.println("  " + l));
			}
			case "close" -> {
				if (client.field_1755 != null) client.field_1755.method_25419();
			}
			case "modmenu" -> {
				for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
					client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
				}
			}
			case "quit" -> {
				quit();
				return false;
			}
			default -> out.println("[host] unknown verb " + verb);
		}
		return true;
	}

	/** A game message arrives: receive events first, then chat. */
	public void receive(class_2561 text) {
		if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(text, false)) {
			ClientReceiveMessageEvents.GAME_CANCELED.invoker().onReceiveGameMessageCanceled(text, false);
			return;
		}
		text = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(text, false);
		out.println("[chat] " + text.getString());
		ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(text, false);
	}

	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			client.method_1574();
			if (client.field_1687 != null) client.field_1687.tick();
		}
	}

	/** Renders the current screen once and prints its title and what it drew, top to bottom. */
	public void screen() {
		class_437 screen = client.field_1755;
		if (screen == null) {
			out.println("[screen] none");
			return;
		}
		class_332 g = new class_332();
		screen.method_47413(g, (int) client.field_1729.method_68879(client.method_22683()),
				(int) client.field_1729.method_68883(client.method_22683()), 0f);
		out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
		g.hostLines().stream().filter(l -> !l.startsWith("fill") && !l.startsWith("gradient") && !l.startsWith("border"))
				.forEach(l -> out.println("  " + l));
	}

	/** {@code press ctrl+F}, {@code press ESCAPE}: a key with optional shift/ctrl/alt modifiers. */
	private void press(String spec) {
		int mods = 0;
		String[] parts = spec.toUpperCase(Locale.ROOT).split("\\+");
		for (int i = 0; i < parts.length - 1; i++) {
			mods |= switch (parts[i]) {
				case "SHIFT" -> GLFW.GLFW_MOD_SHIFT;
				case "CTRL" -> GLFW.GLFW_MOD_CONTROL;
				case "ALT" -> GLFW.GLFW_MOD_ALT;
				default -> 0;
			};
		}
		client.field_1774.pressKey(class_3675.keyCode(parts[parts.length - 1]), mods);
	}

	/** Client stopping, then disconnect. */
	public void quit() {
		ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
		if (joined) {
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.field_1724.field_3944, client);
			joined = false;
		}
		out.println("[host] bye");
	}
}
