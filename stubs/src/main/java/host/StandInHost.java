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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import com.terraformersmc.modmenu.api.ModMenuApi;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.world.SchematicWorldHandler;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.impl.HostReiRegistries;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1322;
import net.minecraft.class_1542;
import net.minecraft.class_1703;
import net.minecraft.class_2394;
import net.minecraft.class_2522;
import net.minecraft.class_2653;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_4184;
import net.minecraft.class_5134;
import net.minecraft.class_5894;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_7743;
import net.minecraft.class_9274;
import net.minecraft.class_9276;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.class_5321;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_3300;
import net.minecraft.class_355;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_7157;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9424;
import net.minecraft.class_9779;
import net.minecraft.class_9834;
import org.joml.Vector3f;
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
		// Unlike the game's own launcher, which leaves user.home as it is, this points it at the
		// game folder, so anything the mods write under the home folder lands inside the game
		// folder.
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
		UUID uuid = UUID.fromString(System.getProperty("host.uuid", offline(name).toString()));
		class_310 mc = new class_310(gameDir, new class_320(name, uuid, "0"));
		mc.setResourceManager(class_3300.ofClassPath(StandInHost.class.getClassLoader()));
		class_7923.field_41178.method_10223(class_2960.method_60654("air"));
		StandInHost host = new StandInHost(mc, out);

		FabricLoader loader = FabricLoader.getInstance();
		// Only the client entrypoints run. Fabric Loader on a real client runs the main
		// entrypoints before these, so a mod's common initializer never runs under this host.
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
		// No connection is made. The handler, world and player are built locally, and the address
		// is only recorded as the current server entry, where the game would connect to it and
		// wait for the server's login and join packets.
		class_634 handler = new class_634(profile, class_5455.host());
		class_638 world = new class_638(handler, class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("dimension")),
				class_2960.method_60656("overworld")));
		class_746 player = new class_746(client, world, handler);
		world.addEntity(player);
		handler.addPlayerListEntry(profile, null, 0); // the server's player list holds the own player too
		client.field_1687 = world;
		client.field_1724 = player;
		client.field_1761 = new class_636(client, handler);
		client.field_1761.server = this::answer;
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
			case "recv" -> receive(class_2561.method_43470(rest), false);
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
				var inv = client.field_1724.method_31548();
				inv.method_5447(inv.method_67532(), stack(rest));
			}
			case "menu" -> {
				int id = nextSyncId();
				plugin(id, rest.substring(a[0].length()));
				client.method_1562().method_17587(new class_3944(id, ROWS[Integer.parseInt(a[0]) - 1], title(rest.substring(a[0].length()))));
			}
			case "anvil" -> {
				int id = nextSyncId();
				plugin(id, rest);
				client.method_1562().method_17587(new class_3944(id, class_3917.field_17329, title(rest)));
			}
			case "slot" -> {
				class_1703 menu = client.field_1724.field_7512;
				client.method_1562().method_11109(new class_2653(menu.field_7763, menu.method_37421() + 1, Integer.parseInt(a[0]),
						stack(rest.substring(a[0].length()))));
			}
			case "inv" -> client.field_1724.method_31548().method_5447(Integer.parseInt(a[0]), stack(rest.substring(a[0].length())));
			case "glide" -> {
				client.field_1724.method_23669();
				client.field_1724.method_24830(false);
				client.field_1724.method_18799(new class_243(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])));
			}
			case "land" -> {
				client.field_1724.method_23670();
				client.field_1724.method_24830(true);
				client.field_1724.method_18799(new class_243(0, 0, 0));
			}
			case "sign" -> {
				client.field_1687.method_8501(client.field_1724.method_24515(),
						class_7923.field_41175.method_63535(class_2960.method_60656("oak_sign")).method_9564());
				client.method_1507(new class_7743(client.field_1724.method_24515(), rest.split("\\|", -1)));
			}
			case "screen" -> screen(rest.equals("all"));
			case "move" -> client.field_1729.moveTo(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
			case "guiscale" -> {
				var window = client.method_22683();
				window.method_15997(Integer.parseInt(a[0]));
				// as the game on a new scale: the open screen is laid out again for the new scaled size
				if (client.field_1755 != null) client.field_1755.method_25423(window.method_4486(), window.method_4502());
			}
			case "click" -> client.field_1729.click(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
					a.length > 2 ? Integer.parseInt(a[2]) : 0);
			case "drag" -> client.field_1729.drag(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]),
					Double.parseDouble(a[3]), () -> {
						if (client.field_1755 != null) client.field_1755.method_47413(new class_332(), (int) client.field_1729.method_68879(client.method_22683()),
								(int) client.field_1729.method_68883(client.method_22683()), 0f);
					});
			case "press" -> press(rest);
			case "down", "up" -> {
				int code = class_3675.keyCode(rest);
				if (code < 0) out.println("[host] no key " + rest);
				else client.field_1774.method_1466(client.method_22683().method_4490(), verb.equals("down") ? 1 : 0, new class_11908(code, 0, 0));
			}
			case "tp" -> client.field_1724.method_5814(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
			case "type" -> client.field_1774.typeText(rest);
			case "scroll" -> client.field_1729.scroll(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
					Double.parseDouble(a[2]));
			case "hud" -> {
				class_332 g = new class_332();
				world();
				client.field_1705.method_1753(g, class_9779.field_51956);
				g.hostLines().forEach(l -> out.println("  " + l));
			}
			case "sound" -> client.method_1562().method_11146(new class_2767(class_7923.field_41172.method_10223(class_2960.method_60654(rest))
					.orElseThrow(() -> new IllegalArgumentException("no sound " + rest))));
			case "sidebar" -> client.field_1687.method_8428().setSidebarLines(class_2561.method_43473(), List.of(rest.split("\\|")));
			case "actionbar" -> receive(class_2561.method_43470(rest), true);
			case "overlay" -> client.method_1562().method_34076(new class_5894(class_2561.method_43470(rest)));
			case "title" -> client.method_1562().method_34083(new class_5904(class_2561.method_43470(rest)));
			case "subtitle" -> client.method_1562().method_34082(new class_5903(class_2561.method_43470(rest)));
			case "particle" -> {
				if (!(class_7923.field_41180.method_63535(class_2960.method_60654(a[0])) instanceof class_2394 particle)) out.println("[host] no simple particle " + a[0]);
				else client.field_1687.method_8406(particle, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), 0, 0, 0);
			}
			case "block" -> {
				class_2680 state = blockState(a[3]);
				if (state != null) client.field_1687.method_8501(pos(a), state);
			}
			case "schematic" -> {
				if (rest.equals("none")) SchematicWorldHandler.unload();
				else {
					class_2680 state = blockState(a[3]);
					if (state != null) SchematicWorldHandler.setBlock(pos(a), state);
				}
			}
			case "easyplace" -> Configs.Generic.EASY_PLACE_MODE.setBooleanValue(rest.equals("on"));
			case "look" -> look(pos(a));
			case "use" -> use(look(pos(a)));
			case "useitem" -> use(null);
			case "attack" -> attack(a[0]);
			case "drop" -> {
				int n = a[a.length - 1].equals("ground") ? a.length - 1 : a.length;
				class_1542 drop = new class_1542(client.field_1687, Double.parseDouble(a[n - 3]), Double.parseDouble(a[n - 2]),
						Double.parseDouble(a[n - 1]), stack(rest.replaceAll("(\\s+\\S+){" + (a.length - n + 3) + "}$", "")));
				drop.method_24830(n < a.length);
				client.field_1687.addEntity(drop);
			}
			case "player" -> {
				GameProfile profile = new GameProfile(offline(a[0]), a[0]);
				class_742 other = new class_742(client.field_1687, profile) { };
				other.method_5814(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
				client.field_1687.addEntity(other);
				client.method_1562().addPlayerListEntry(profile, null, 0);
			}
			case "entity" -> {
				// the server's spawn packet for a number not seen yet (or gone), else its move packet; the metadata's invisible flag
				class_1297 e = entities.get(Integer.parseInt(a[0]));
				if (e == null || client.field_1687.method_8469(e.method_5628()) != e) {
					if ((e = newEntity(a[1])) == null) return true;
					entities.put(Integer.parseInt(a[0]), e);
					client.field_1687.addEntity(e);
				}
				e.method_5814(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
				e.method_5648(a.length > 5 && a[5].equals("invisible"));
			}
			case "frame" -> world();
			case "tablist" -> {
				class_332 g = new class_332();
				new class_355().hostRender(g);
				g.hostLines().forEach(l -> out.println("  " + l));
			}
			case "break" -> {
				look(pos(a));
				boolean solid = !client.field_1687.method_8320(pos(a)).method_26215();
				client.method_1536();
				client.method_1590(true);
				if (solid && client.field_1687.method_8320(pos(a)).method_26215()) wear(false);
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

	/**
	 * The world drawn with the camera at the eyes of the camera entity (the world renderer's render), printed as
	 * {@code world N vertices (min)-(max)}, the drawn vertices' bounds around the camera, when it drew any.
	 */
	private void world() {
		class_4184 camera = client.field_1773.method_19418();
		class_1297 eye = client.method_1560();
		camera.method_19322(eye.method_33571());
		camera.method_19325(eye.method_36454(), eye.method_36455());
		client.field_1769.method_22710();
		List<Vector3f> drawn = client.method_22940().method_23000().drawnVertices();
		if (!drawn.isEmpty()) out.println(String.format(Locale.ROOT, "  world %d vertices (%.2f,%.2f,%.2f)-(%.2f,%.2f,%.2f)", drawn.size(),
				drawn.stream().mapToDouble(v -> v.x).min().getAsDouble(), drawn.stream().mapToDouble(v -> v.y).min().getAsDouble(),
				drawn.stream().mapToDouble(v -> v.z).min().getAsDouble(), drawn.stream().mapToDouble(v -> v.x).max().getAsDouble(),
				drawn.stream().mapToDouble(v -> v.y).max().getAsDouble(), drawn.stream().mapToDouble(v -> v.z).max().getAsDouble()));
		drawn.clear();
	}

	/** A game message arrives: receive events first, then chat (overlay: the action bar). */
	public void receive(class_2561 text, boolean overlay) {
		if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(text, overlay)) {
			ClientReceiveMessageEvents.GAME_CANCELED.invoker().onReceiveGameMessageCanceled(text, overlay);
			return;
		}
		text = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(text, overlay);
		if (overlay) client.field_1705.method_1758(text, false);
		else out.println("[chat] " + text.getString());
		ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(text, overlay);
	}

	private static class_2338 pos(String[] a) {
		return new class_2338(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
	}

	/** Turns the player's view to the block and aims the crosshair at its side facing the player's eyes. */
	private class_3965 look(class_2338 pos) {
		class_746 p = client.field_1724;
		class_243 d = class_243.method_24953(pos).method_1020(p.method_33571());
		p.method_36456((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)));
		p.method_36457((float) Math.toDegrees(Math.atan2(-d.field_1351, Math.hypot(d.field_1352, d.field_1350))));
		class_2350 side = Arrays.stream(class_2350.values()).min(Comparator.comparingDouble(
				s -> s.method_10148() * d.field_1352 + s.method_10164() * d.field_1351 + s.method_10165() * d.field_1350)).get();
		// The hit point is half a block from the block's point along the chosen face's normal, not
		// where the crosshair ray meets the face as in the game's raycast. The face is the one
		// whose normal gives the least dot product with d: for d=(0,-1.12,3) the normal (0,0,-1)
		// gives -3, the least, so that face is hit.
		class_3965 hit = new class_3965(class_243.method_24953(pos).method_1031(side.method_10148() * .5,
				side.method_10164() * .5, side.method_10165() * .5), side, pos, false);
		client.field_1765 = hit;
		return hit;
	}

	/** A right-click as the game makes it: each hand in turn uses the aimed block (if any), then its item; a refused block use ends it. */
	private void use(class_3965 hit) {
		class_746 p = client.field_1724;
		for (class_1268 hand : class_1268.values()) {
			if (hit != null && client.field_1761.method_2896(p, hand, hit) != class_1269.field_5811) return;
			if (!p.method_5998(hand).method_7960()) client.field_1761.method_2919(p, hand);
		}
	}

	/**
	 * An entity of that type appears 2 blocks in front of the player under the crosshair and is attacked. Unless an
	 * attack-entity callback stops it, the hit is sent and the server answers: a living target dies (the stand-in
	 * has no damage model) and a held weapon wears.
	 */
	private void attack(String id) {
		class_746 p = client.field_1724;
		class_1297 e = newEntity(id);
		if (e == null) return;
		class_243 at = p.method_73189().method_1019(p.method_5828(1f).method_1021(2));
		e.method_5814(at.field_1352, at.field_1351, at.field_1350);
		client.field_1687.addEntity(e);
		client.field_1765 = new class_3966(e);
		if (!client.method_1536()) return;
		if (AttackEntityCallback.EVENT.invoker().interact(p, client.field_1687, class_1268.field_5808, e, null) != class_1269.field_5811) return;
		out.println("[attack] " + e.method_5864() + " id=" + e.method_5628());
		if (e instanceof class_1309 living) living.method_6033(0);
		wear(true);
	}

	/** A new entity of the type with that id in the client world (not added yet); null, said, when none can be made. */
	private class_1297 newEntity(String id) {
		class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_60654(id));
		class_1297 e = type == null ? null : type.create(client.field_1687);
		if (e == null) out.println("[host] can't make entity " + id);
		return e;
	}

	/** The default state of the block registered under that id; null, said, for an id registered nowhere. */
	private class_2680 blockState(String id) {
		if (class_7923.field_41175.method_10250(class_2960.method_60654(id))) return class_7923.field_41175.method_63535(class_2960.method_60654(id)).method_9564();
		out.println("[host] no block " + id);
		return null;
	}

	/** The server's part of a break or a hit: the held tool wears by its damage per block, a weapon by one a hit. */
	private void wear(boolean hit) {
		class_1799 s = client.field_1724.method_6047();
		class_9424 tool = s.method_58694(class_9334.field_50077);
		int n = hit ? (s.method_57826(class_9334.field_55878) ? 1 : 0) : tool == null ? 0 : tool.damagePerBlock();
		if (s.method_7963()) s.method_57379(class_9334.field_49629, s.method_7919() + n);
	}

	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			// the player's flight: a gliding player moves by its velocity each tick, before the tick's end
			class_746 p = client.field_1724;
			if (p != null && p.method_6128()) {
				// The velocity is added unchanged each tick. No gravity, drag or collision is
				// applied here, as the game's flight physics would apply them.
				class_243 at = p.method_73189().method_1019(p.method_18798());
				p.method_5814(at.field_1352, at.field_1351, at.field_1350);
			}
			client.method_1574();
			if (client.field_1687 != null) client.field_1687.tick();
		}
	}

	/** Renders the current screen once and prints its title and what it drew, top to bottom (all: fills, gradients and borders too). */
	public void screen(boolean all) {
		class_437 screen = client.field_1755;
		if (screen == null) {
			out.println("[screen] none");
			return;
		}
		class_332 g = new class_332();
		screen.method_47413(g, (int) client.field_1729.method_68879(client.method_22683()),
				(int) client.field_1729.method_68883(client.method_22683()), 0f);
		out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
		g.hostLines().stream().filter(l -> all || !l.startsWith("fill") && !l.startsWith("gradient") && !l.startsWith("border"))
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

	/** The entities the script numbered ({@code entity N …}), by their number. */
	private final Map<Integer, class_1297> entities = new HashMap<>();

	private static final class_3917<?>[] ROWS = {class_3917.field_18664, class_3917.field_18665, class_3917.field_17326,
			class_3917.field_18666, class_3917.field_18667, class_3917.field_17327};
	private int syncId;

	/** The server numbers its menus 1 to 100, then starts again. */
	private int nextSyncId() {
		return syncId = syncId % 100 + 1;
	}

	/** A menu title as the server sends it: {@code translate:KEY} for a translated one (a plain chest), else the text. */
	private static class_2561 title(String title) {
		title = title.strip();
		return title.startsWith("translate:") ? class_2561.method_43471(title.substring(10)) : class_2561.method_43470(title);
	}

	/** Sync ids of the open menus of a server plugin: the server refuses the clicks in them. */
	private final Set<Integer> refusing = new HashSet<>();

	/** Notes whether the menu opening with this title is a plugin's (a title not translated) or a real container's. */
	private void plugin(int syncId, String title) {
		if (title.strip().startsWith("translate:")) refusing.remove(syncId);
		else refusing.add(syncId);
	}

	/** The server's answer to a click in a plugin's menu: it refuses it, sending back the slots it changed and the cursor. */
	private void answer(int syncId, List<class_1799> before, class_1799 cursor) {
		class_1703 menu = client.field_1724.field_7512;
		if (!refusing.contains(syncId) || menu.field_7763 != syncId) return;
		for (int i = 0; i < before.size(); i++) {
			if (!class_1799.method_7973(before.get(i), menu.method_7611(i).method_7677()))
				client.method_1562().method_11109(new class_2653(syncId, menu.method_37421() + 1, i, before.get(i)));
		}
		if (!class_1799.method_7973(cursor, menu.method_34255())) client.method_1562().method_61187(new class_9834(cursor));
	}

	/** A player's offline id, derived from the name as an offline-mode server does. */
	private static UUID offline(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	private static final String[] OPERATIONS = {"add_value", "add_multiplied_base", "add_multiplied_total"};

	/**
	 * An item spec: {@code ID [COUNT] [name=…] [lore=LINE|LINE] [data={SNBT}] [damage=N] [profile=NAME]
	 * [speed=AMOUNT,OPERATION,SLOT|…] [contents=ID COUNT|…]}; a value with spaces is quoted ({@code name="Bestes Angebot"}).
	 */
	private static class_1799 stack(String spec) throws Exception {
		List<String> t = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		int depth = 0;
		for (char c : (spec.strip() + " ").toCharArray()) {
			if (c == '"') quoted = !quoted;
			else if (!quoted && (c == '{' || c == '[')) depth++;
			else if (!quoted && (c == '}' || c == ']')) depth--;
			if (!Character.isWhitespace(c) || quoted || depth > 0) cur.append(c);
			else if (!cur.isEmpty()) {
				t.add(cur.toString());
				cur.setLength(0);
			}
		}
		int i = t.size() > 1 && t.get(1).matches("\\d+") ? 2 : 1;
		if (!class_7923.field_41178.method_10250(class_2960.method_60654(t.get(0)))) throw new IllegalArgumentException("no item " + t.get(0));
		class_1799 s = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(t.get(0))),
				i == 2 ? Integer.parseInt(t.get(1)) : 1);
		for (String field : t.subList(i, t.size())) {
			String key = field.split("=", 2)[0], v = field.substring(Math.min(key.length() + 1, field.length())).replaceAll("^\"(.*)\"$", "$1");
			List<String> lines = List.of(v.split("\\|"));
			switch (key) {
				case "name" -> s.method_57379(class_9334.field_49631, class_2561.method_43470(v));
				case "lore" -> s.method_57379(class_9334.field_49632, new class_9290(lines.stream().map(l -> (class_2561) class_2561.method_43470(l)).toList()));
				case "data" -> s.method_57379(class_9334.field_49628, class_9279.method_57456(class_2522.method_67315(v)));
				case "damage" -> s.method_57379(class_9334.field_49629, Integer.parseInt(v));
				case "contents" -> {
					List<class_1799> inner = new ArrayList<>();
					for (String l : lines) inner.add(stack(l));
					if (s.method_57826(class_9334.field_49650)) s.method_57379(class_9334.field_49650, new class_9276(inner));
					else if (s.method_57826(class_9334.field_49622)) s.method_57379(class_9334.field_49622, class_9288.method_57493(inner));
					else throw new IllegalArgumentException("no container item " + t.get(0));
				}
				case "profile" -> s.method_57379(class_9334.field_49617, class_9296.method_73307(new GameProfile(
						offline(v), v)));
				case "speed" -> s.method_57379(class_9334.field_49636, new class_9285(lines.stream().map(m -> m.split(",")).map(m ->
						new class_9285.class_9287(class_5134.field_23719, new class_1322(class_2960.method_60656("speed"), Double.parseDouble(m[0]),
								class_1322.class_1323.values()[List.of(OPERATIONS).indexOf(m[1])]), class_9274.valueOf(m[2].toUpperCase(Locale.ROOT)))).toList()));
				default -> throw new IllegalArgumentException("unknown item field " + key);
			}
		}
		return s;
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
