/*
 * Helpers shared by the tests in this package. They set the current server entry, build named menu
 * items, swap the market price cache file and restore it, press a mod key binding, serve an item
 * database, swap worlds with a sidebar, and close screens. Each helper that changes shared client
 * or file state returns or keeps what it needs to put that state back.
 */
package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.class_2960;

/** Test help: server menu items, the current server's address, market prices, key presses and worlds. */
public final class Menus {
	private Menus() {
	}

	/** Runs {@code body} while the client is on a server with that address. */
	public static void onServer(String address, Runnable body) {
		class_310 mc = Host.get().client;
		// The old entry, which may be null, is restored in finally even when body throws.
		class_642 old = mc.method_1558();
		mc.setCurrentServerEntry(new class_642(address, address));
		try {
			body.run();
		} finally {
			mc.setCurrentServerEntry(old);
		}
	}

	/** A stack of the item id named (and with lore lines) as the server names its menu items. */
	public static class_1799 item(String id, String name, String... lore) {
		// Looks the item up by id in the item registry. Name and lore are optional components, and
		// lore is set only when at least one line is given.
		class_1799 s = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(id)));
		if (name != null) s.method_57379(class_9334.field_49631, class_2561.method_43470(name));
		if (lore.length > 0) {
			List<class_2561> lines = new ArrayList<>();
			for (String l : lore) lines.add(class_2561.method_43470(l));
			s.method_57379(class_9334.field_49632, new class_9290(lines));
		}
		return s;
	}

	/**
	 * File content saved by marketPrices for restoreMarketPrices; null means there is nothing to
	 * restore. Each call overwrites it, so after two calls without a restore it holds the first
	 * call's JSON.
	 */
	private static String pricesBefore;

	/**
	 * Market prices as the mod's cache file holds them, read through the mod's own loader; {@link #restoreMarketPrices}
	 * puts back what was there.
	 */
	public static void marketPrices(String json) {
		Host.get();
		java.nio.file.Path file = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("multimod/market-prices.json");
		try {
			// A missing file is remembered as "{}", so a restore writes an empty object rather
			// than removing the file.
			pricesBefore = java.nio.file.Files.exists(file) ? java.nio.file.Files.readString(file) : "{}";
			java.nio.file.Files.createDirectories(file.getParent());
			java.nio.file.Files.writeString(file, json);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		// Reloads the mod's prices from the file just written, so the new prices apply at once.
		de.fenrilio.drophider.ahprice.MarketPrices.loadCache();
	}

	public static void restoreMarketPrices() {
		if (pricesBefore == null) return;
		// Copied first because marketPrices overwrites pricesBefore with the current file.
		// Clearing it afterwards turns a second restore into a no-op.
		String before = pricesBefore;
		marketPrices(before);
		pricesBefore = null;
	}

	/** Presses the mod's key binding once (bound to F24 for the press, as a player binds it first). */
	public static String key(String id) {
		Host.get();
		class_304 b = class_304.byId(id);
		// The binding's current key is kept and put back in finally, so a player's binding
		// survives the test.
		class_3675.class_306 old = b.field_1655;
		b.method_1422(class_3675.class_307.field_1668.method_1447(class_3675.keyCode("F24")));
		class_304.method_1426();
		try {
			return Host.run("key " + id);
		} finally {
			b.method_1422(old);
			class_304.method_1426();
		}
	}

	/**
	 * The item database repository as served (U9: the refs naming the main commit, that commit's archive with one item
	 * and the partner list) and the partner services the list needs (U10, U12: a live Twitch channel, a Discord invite
	 * and its icon); the mod's own loader fetches them.
	 */
	public static void itemDb() throws Exception {
		Host.get();
		// Returns at once when the repository already has items, so the tests that use it set it
		// up only once.
		if (!de.fenrilio.drophider.itemdb.OpmodRepo.items().isEmpty()) return;
		// All served files go under the directory named by the host.serve property.
		java.nio.file.Path served = java.nio.file.Path.of(System.getProperty("host.serve"));
		String sha = "0123456789abcdef0123456789abcdef01234567";
		// Creates the paths the loader requests: ref info, archive by commit id, stream uptime,
		// invite data and its icon.
		for (String dir : List.of("itemdb/info", "itemdb/zip", "twitch/uptime", "discord/invites", "discord/icons/42"))
			java.nio.file.Files.createDirectories(served.resolve(dir));
		java.nio.file.Files.writeString(served.resolve("twitch/uptime/fenri"), "1 hour, 12 minutes");
		java.nio.file.Files.writeString(served.resolve("discord/invites/gilde"), "{\"guild\":{\"id\":\"42\",\"icon\":\"g1\"}}");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png",
				served.resolve("discord/icons/42/g1.png").toFile());
		try (var out = new java.util.zip.ZipOutputStream(java.nio.file.Files.newOutputStream(served.resolve("itemdb/zip/" + sha)))) {
			out.putNextEntry(new java.util.zip.ZipEntry("repo-main/partners.json"));
			out.write(("[{\"name\":\"Fenri\",\"link\":\"twitch.tv/fenri\",\"notes\":\"Streams ab 18 Uhr\"},"
					+ "{\"name\":\"OPSucht\",\"link\":\"https://opsucht.net\"},{\"name\":\"Gilde\",\"link\":\"https://discord.gg/gilde\"}]")
					.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			out.putNextEntry(new java.util.zip.ZipEntry("repo-main/items/drachenschwert.json"));
			out.write(("{\"internalname\":\"DRACHENSCHWERT\",\"displayname\":\"Drachenschwert\",\"material\":\"DIAMOND_SWORD\","
					+ "\"category\":\"WAFFEN\",\"lore\":[\"Aus Drachenschuppen\"],\"shard_price\":250,"
					+ "\"enchantments\":{\"minecraft:sharpness\":5}}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		// the refs last, so the loader never finds a commit whose archive isn't served yet
		java.nio.file.Files.writeString(served.resolve("itemdb/info/refs"), "001e# service=git-upload-pack\n0000003f" + sha + " refs/heads/main\n0000");
		// Waits up to 30 s for the loader to see the item. On timeout it returns quietly and the
		// callers' assertions fail instead.
		long end = System.currentTimeMillis() + 30_000;
		while (de.fenrilio.drophider.itemdb.OpmodRepo.items().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
	}

	/**
	 * Moves the player into a fresh world (as a switch of sub-server does) whose sidebar shows the lines, e.g.
	 * {@code "Server:", "Farmwelt 3"}; returns the previous world for {@link #leaveWorld}.
	 */
	public static net.minecraft.class_638 enterWorld(String... sidebar) {
		class_310 mc = Host.get().client;
		net.minecraft.class_638 old = mc.field_1687;
		// A new client world with the overworld key on the current network handler.
		net.minecraft.class_638 world = new net.minecraft.class_638(mc.method_1562(), net.minecraft.class_5321.method_29179(
				net.minecraft.class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60656("overworld")));
		// The sidebar title is OPSUCHT, and the given lines follow below it.
		world.method_8428().setSidebarLines(class_2561.method_43470("OPSUCHT"), List.of(sidebar));
		// Replaces the client's world field directly; leaveWorld puts back the returned world.
		mc.field_1687 = world;
		return old;
	}

	public static void leaveWorld(net.minecraft.class_638 old) {
		Host.get().client.field_1687 = old;
	}

	public static void close() {
		class_310 mc = Host.get().client;
		// The screen's own close runs first, then the screen is set to none, so the client always
		// ends with no screen.
		if (mc.field_1755 != null) mc.field_1755.method_25419();
		mc.method_1507(null);
	}
}
