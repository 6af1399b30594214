/*
 * Shared helpers for the price tests. They write the replies of the outside servers as files in
 * the host's served directory, make the mod fetch or load them, and reach private state and hooks
 * through reflection. Tests call prices() to load the market and ABC lists, and reset() afterwards
 * to clear the served files, the cache files and the in-memory maps. The other helpers build
 * tooltips and chest menus, find drawn text, and capture the printed output.
 */
package de.fenrilio.drophider.prices;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.ahprice.MarketHistory;
import de.fenrilio.drophider.ahprice.MarketPrices;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1277;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_476;
import net.minecraft.class_9334;

/** Test help for the price tests: the answers of the outside servers as the file server serves them, the price caches, tooltips, server menus, private hooks. */
final class Feed {
	/** /market/prices reply (U4). */
	static final String MARKET = """
			{"Bergbau":{"DIAMOND":[{"orderSide":"BUY","price":1200},{"orderSide":"SELL","price":1000}],
			 "DIAMOND_BLOCK":[{"orderSide":"SELL","price":8000}],"IRON_INGOT":[{"orderSide":"BUY","price":20}],
			 "GOLD_INGOT":[{"orderSide":"BUY","price":120},{"orderSide":"SELL","price":100}],
			 "IRON_BLOCK":[{"orderSide":"SELL","price":300}]},
			 "Farmen":{"wheat":[{"orderSide":"BUY","price":5},{"orderSide":"BUY","price":6}]}}""";
	/** An ABC price file (U5), named by the served list's download_url. */
	static final String ABC = """
			[{"id":"diamond","buy_price":900,"sell_price":1100},{"id":"EMERALD","sell_price":50},{"id":"GOLD_INGOT","buy_price":97}]""";

	/** A U6 reply: 14 days, the older week at 100, the last week at 110 (+10 %), one hourly bucket. */
	static final String WEEKS = "{\"DAILY\":[" + "{\"timestamp\":\"2025-03-01T00:00\",\"avgPrice\":100,\"minPrice\":90,\"items\":5},".repeat(7)
			+ "{\"timestamp\":\"2025-03-08T00:00\",\"avgPrice\":110,\"minPrice\":95,\"maxPrice\":130,\"items\":5},".repeat(6)
			+ "{\"timestamp\":\"2025-03-14T00:00\",\"avgPrice\":110,\"items\":40}],"
			+ "\"HOURLY\":[{\"timestamp\":\"2025-03-14T18:00\",\"avgPrice\":120,\"items\":7,\"transactions\":3}]}";

	/**
	 * Holds only static helpers and is never created.
	 */
	private Feed() {
	}

	static class_310 mc() {
		// Every helper reaches the client through the running host.
		return Host.get().client;
	}

	/** The served file at {@code path} (under -Dhost.serve); null removes it. */
	static void serve(String path, byte[] body) throws Exception {
		// Paths are resolved under the directory named by the host.serve property, so
		// "market/prices" becomes a file that the host serves at that path.
		Path file = Path.of(System.getProperty("host.serve"), path);
		// A null body removes the file; a file that is already missing is not an error.
		if (body == null) {
			Files.deleteIfExists(file);
			return;
		}
		// Nested paths such as market/history/DIAMOND need their parent directories first.
		Files.createDirectories(file.getParent());
		Files.write(file, body);
	}

	/** Serves the market and ABC lists and lets the mod fetch them, as its 10-minute refresh does (ABC's 2-hour wait reset). */
	static void prices() throws Exception {
		// Makes sure the host is running before files are served and the refresh is started.
		Host.get();
		serve("market/prices", MARKET.getBytes(StandardCharsets.UTF_8));
		// The category list points its download_url at the host's served base, so the mod fetches
		// the ABC file through that URL.
		serve("abc/categorys", ("[{\"download_url\":\"" + System.getProperty("host.served") + "abc/bergbau.json\"}]").getBytes(StandardCharsets.UTF_8));
		serve("abc/bergbau.json", ABC.getBytes(StandardCharsets.UTF_8));
		set(MarketPrices.class, "abcLoadedAt", 0L);
		MarketPrices.refresh();
	}

	/** Leaves the price state as at start for the other tests: no market/ABC prices, no AH offers, no live deals. */
	static void reset() throws Exception {
		// Deletes the cache files so that a later loadCache finds nothing, and deletes the served
		// replies so that no later fetch gets them.
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("multimod");
		for (String f : List.of("market-prices.json", "abc-prices.json", "ah-prices.json")) Files.deleteIfExists(dir.resolve(f));
		for (String f : List.of("market/prices", "abc/categorys", "auctions/active")) serve(f, null);
		set(MarketPrices.class, "market", Map.of());
		set(MarketPrices.class, "abc", Map.of());
		set(MarketPrices.class, "categories", Map.of());
		// An empty array leaves AhPrices with no offers.
		call(de.fenrilio.drophider.ahprice.AhPrices.class, "update", new com.google.gson.JsonArray());
		((java.util.Collection<?>) field(de.fenrilio.drophider.ahprice.AhDeals.class, "recent")).clear();
	}

	/** Writes MM/ah-prices.json (format v2, as saveCache writes it) and lets AhPrices load it, as at start. */
	static void ahCache(String json) throws Exception {
		Host.get();
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("multimod");
		Files.createDirectories(dir);
		// Writes the file first and then runs the same private loader that runs at start.
		Files.writeString(dir.resolve("ah-prices.json"), json);
		call(de.fenrilio.drophider.ahprice.AhPrices.class, "loadCache");
	}

	/** Serves a U6 reply for the material and waits until the mod has fetched it (each material has one reply in the tests). */
	static void history(String material, String json) throws Exception {
		serve("market/history/" + material, json.getBytes(StandardCharsets.UTF_8));
		// Polls every 20 ms for up to 10 s until the material has a series. It does not fail on
		// timeout; the caller's assertions report it. This works only because each material is
		// served once, so a non-null series must be this reply.
		for (long end = System.currentTimeMillis() + 10_000; MarketHistory.series(material) == null && System.currentTimeMillis() < end; ) Thread.sleep(20);
	}

	/** Serves the auction stream (U3) while deal alarms may run on this server; ticks until {@code expect} is printed, returns the output. */
	static String streamed(String events, String expect) throws Exception {
		serve("auctions/stream.sse", events.getBytes(StandardCharsets.UTF_8));
		// Lets the deal alarm run while the host is not on the server it normally checks; the
		// property is cleared again in the finally block.
		System.setProperty("multimod.deals.anyserver", "true");
		StringBuilder out = new StringBuilder();
		try {
			// Ticks every 50 ms for up to 20 s. Output is appended tick by tick because the
			// expected text can come several ticks after the event. On timeout it returns what it
			// has.
			for (long end = System.currentTimeMillis() + 20_000; !out.toString().contains(expect) && System.currentTimeMillis() < end; Thread.sleep(50))
				out.append(Host.run("tick"));
		} finally {
			System.clearProperty("multimod.deals.anyserver");
			// Overwrites the stream with an empty body, so the events are not delivered again.
			serve("auctions/stream.sse", new byte[0]);
		}
		return out.toString();
	}

	/** The stack's tooltip lines (the mod's lines come from ItemTooltipCallback). */
	static List<String> tooltip(class_1799 stack, boolean advanced) {
		// Builds the tooltip as the client would for the local player, in normal or advanced mode,
		// and flattens each line to plain text.
		return stack.method_7950(class_1792.class_9635.field_51353, mc().field_1724,
				advanced ? class_1836.field_41071 : class_1836.field_41070).stream().map(class_2561::getString).toList();
	}

	static class_1799 named(class_1799 stack, String name) {
		// Sets the custom name component and returns the same stack, so the call can be nested.
		stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
		return stack;
	}

	/** Opens a chest menu titled like the server's, filled from slot 0 on. */
	static class_476 open(String title, int rows, class_1799... stacks) {
		// The container has rows × 9 slots; the stacks fill it from slot 0 and must fit.
		class_1277 inv = new class_1277(rows * 9);
		for (int i = 0; i < stacks.length; i++) inv.method_5447(i, stacks[i]);
		// Six rows choose one menu type and every other count chooses the other; the second
		// argument is the menu's sync id.
		class_1707 handler = new class_1707(rows == 6 ? class_3917.field_17327 : class_3917.field_17326, 7,
				mc().field_1724.method_31548(), inv, rows);
		// The handler is set as the player's open menu before the screen is shown.
		mc().field_1724.field_7512 = handler;
		class_476 screen = new class_476(handler, mc().field_1724.method_31548(), class_2561.method_43470(title));
		mc().method_1507(screen);
		return screen;
	}

	static void close() {
		// The open screen is closed through its own close call first, so its close handling runs;
		// then the client is left with no screen.
		if (mc().field_1755 != null) mc().field_1755.method_25419();
		mc().method_1507(null);
	}

	/** The {x, y} of the first drawn text that reads exactly {@code text} in printed draw records. */
	static int[] textAt(List<String> lines, String text) {
		for (String l : lines) {
			// Matches draw records such as text (10,57) #FFEDEDEF "Kistenwert", with optional
			// leading spaces and signed coordinates. The quoted text must match exactly.
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*text \\((-?\\d+),(-?\\d+)\\) #\\w+ \"(.*)\"$").matcher(l);
			if (m.matches() && m.group(3).equals(text)) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
		}
		// Fails with all the lines, so the test report shows what was drawn.
		throw new AssertionError("no text \"" + text + "\" in " + lines);
	}

	/**
	 * Unlike Runnable, the body may throw checked exceptions.
	 */
	interface Body {
		void run() throws Exception;
	}

	/** What the mod prints (chat, sounds) while {@code body} runs outside a host line, e.g. from a stream hook. */
	static String capture(Body body) throws Exception {
		Host.get();
		java.io.PrintStream old = System.out;
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		// A tee stream: every byte goes both to the real stdout and to the buffer, decoded as
		// UTF-8 with auto-flush.
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			@Override
			public void write(int b) {
				old.write(b);
				buf.write(b);
			}
		}, true, java.nio.charset.StandardCharsets.UTF_8));
		try {
			body.run();
		} finally {
			// Flushes before restoring stdout, so bytes still held by the print stream reach the
			// buffer.
			System.out.flush();
			System.setOut(old);
		}
		return buf.toString(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Calls a private static method (a hook the network reply or a mixin would reach). */
	static Object call(Class<?> owner, String name, Object... args) throws Exception {
		// Picks the first declared method with this name and number of arguments, and does not
		// check parameter types. The null receiver means only static methods work.
		for (Method m : owner.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object field(Class<?> owner, String name) throws Exception {
		// Reads a static field, including private ones; the caller casts the value.
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(Class<?> owner, String name, Object value) throws Exception {
		// Writes a static field. Tests use it to swap the price maps and the ABC load time.
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
