/*
 * Feeds auction-house data to AhPrices in three ways and checks the reference values and tooltip
 * lines: a cached stats file, gzip snapshots that are served and then fetched, and a file with
 * sold averages. Feed.reset runs after each test, so no prices carry over. In every case the net
 * figure is 97% of the value: 120 gives 116,40, 5000 gives 4,85K, 300 gives 291 and 1100 gives
 * 1,07K.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.ahprice.AhPrices;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/** J47: AH listings as served (U1, U2) or cached in MM/ah-prices.json give a robust mean per item key, shown in the tooltip. */
class AhPriceCollectionTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	/**
	 * One day in milliseconds, used to date a listing as unseen for 31 days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	void cachedListingsGiveTheTrimmedMeanInTheTooltip() throws Exception {
		long now = System.currentTimeMillis();
		// five live listings (one a 100k outlier) and one unseen for 31 days
		Feed.ahCache("{\"v\":2,\"stats\":{\"DIAMOND_SWORD|Excalibur|{}\":{\"t\":" + now + ",\"l\":{"
				+ "\"a\":[100," + now + "],\"b\":[110," + now + "],\"c\":[120," + now + "],\"d\":[130," + now + "],"
				+ "\"e\":[100000," + now + "],\"old\":[1," + (now - 31 * DAY) + "]}}}}");
		// Worked: "old" is dropped as stale, which leaves 100, 110, 120, 130 and 100000. A quarter
		// of five, rounded down, is one listing cut from each side, so the mean of 110, 120 and
		// 130 is 120. That is why the outlier does not move the price.
		List<String> lines = Feed.tooltip(Feed.named(new class_1799(class_1802.field_8802), "Excalibur"), false);
		assertEquals(List.of("Excalibur", "AH Angebotspreis: 120$ (5 Angebote, kein Verkauf) · netto 116,40$"), lines);
	}

	@Test
	void theOldestOf61ListingsDropsAndAQuarterIsTrimmedEachSide() throws Exception {
		Feed.prices();
		// The first snapshot holds one listing, "first", at 5000. It is missing from the next
		// snapshot, so it is dropped and does not count.
		snapshot("[{\"uid\":\"first\",\"instantBuyPrice\":5000,\"item\":{\"material\":\"STICK\",\"displayName\":\"§6Zauberstab\"}}]");
		// a later snapshot with 60 more (unit prices 1..60; 2 sticks each) and one without instant-buy price
		StringBuilder a = new StringBuilder("[");
		for (int i = 1; i <= 60; i++)
			a.append("{\"uid\":\"u").append(i).append("\",\"instantBuyPrice\":").append(i * 2)
					.append(",\"item\":{\"material\":\"STICK\",\"amount\":2,\"displayName\":\"§6Zauberstab\"}},");
		// The entry with a null instant-buy price is skipped, so 60 listings remain. A price of
		// i*2 for 2 sticks gives a unit price of i.
		snapshot(a.append("{\"instantBuyPrice\":null,\"item\":{\"material\":\"STICK\"}}]").toString());
		// "first" (5000) is gone; 15 cut a side leaves 16..45 -> 30.5
		assertEquals(new AhPrices.Ref(30.5, 60, false), AhPrices.reference("STICK", "Zauberstab", Map.of()));
		// Keys use the display name without § colour codes, so the coded name finds nothing.
		assertNull(AhPrices.reference("STICK", "§6Zauberstab", Map.of()));
	}

	@Test
	void soldAveragesFromTheStatsFileWinOverOffers() throws Exception {
		Feed.prices();
		snapshot("[{\"uid\":\"h1\",\"instantBuyPrice\":9000,\"item\":{\"material\":\"DIAMOND_SWORD\",\"displayName\":\"Heldenklinge\"}}]");
		// U2 as served: "c" (or else "n") sales with their average; keys without sales are left out
		Files.writeString(Path.of(System.getProperty("host.serve"), "ah-stats.json"), "{\"items\":{"
				+ "\"DIAMOND_SWORD|Heldenklinge|{}\":{\"c\":2,\"avg\":5000},\"DIAMOND_SWORD|Altklinge|{}\":{\"n\":7,\"avg\":300},"
				+ "\"DIAMOND_SWORD|Leer|{}\":{\"c\":0,\"avg\":10}}}");
		// fetchSold is called directly to read the stats file that was just written.
		// Heldenklinge's sold average of 5000 wins over its 9000 offer.
		Feed.call(AhPrices.class, "fetchSold");
		// Two sales are marked as little data; seven sales (counted under "n") are not.
		assertEquals("AH Wert (Ø Verkäufe): 5K$ (2 Verkäufe, wenig Daten) · netto 4,85K$",
				Feed.tooltip(Feed.named(new class_1799(class_1802.field_8802), "Heldenklinge"), false).getLast());
		assertEquals("AH Wert (Ø Verkäufe): 300$ (7 Verkäufe) · netto 291$",
				Feed.tooltip(Feed.named(new class_1799(class_1802.field_8802), "Altklinge"), false).getLast());
		// A key with zero sales is left out and there is no offer either, so no quote exists.
		assertNull(AhPrices.quote(Feed.named(new class_1799(class_1802.field_8802), "Leer")));
	}

	@Test
	void anEnchantmentVariantIsPricedByTheNearestLevelWithTheSameEnchantments() throws Exception {
		Feed.prices();
		snapshot("[" + sword("k1", 1000, 5) + "," + sword("k2", 1200, 5) + "]");
		// There is no level-4 listing, so the nearest level (5) with the same enchantment set is
		// used. Two listings cut 0 per side, and the mean of 1000 and 1200 gives ≈1,10K.
		assertEquals("AH Angebotspreis (ähnliche Variante): ≈ 1,10K$ (2 Angebote, kein Verkauf) · netto 1,07K$",
				Feed.tooltip(enchanted(Map.of("sharpness", 4)), false).getLast());
		// another enchantment set is never taken as a variant
		assertNull(AhPrices.quote(enchanted(Map.of("sharpness", 5, "unbreaking", 1))));
	}

	private static String sword(String uid, int price, int sharpness) {
		return "{\"uid\":\"" + uid + "\",\"instantBuyPrice\":" + price + ",\"item\":{\"material\":\"DIAMOND_SWORD\","
				+ "\"displayName\":\"Klinge\",\"enchantments\":{\"minecraft:sharpness\":" + sharpness + "}}}";
	}

	private static class_1799 enchanted(Map<String, Integer> levels) {
		class_9304.class_9305 b = new class_9304.class_9305(class_9304.field_49385);
		var registry = class_5455.host().method_30530(class_7924.field_41265);
		// The cast through Object lets the compiler accept the registry entry as
		// class_6880<class_1887>.
		levels.forEach((id, lvl) -> b.method_57547((class_6880<class_1887>) (Object) registry.method_10223(class_2960.method_60656(id)).orElseThrow(), lvl));
		class_1799 s = Feed.named(new class_1799(class_1802.field_8802), "Klinge");
		s.method_57379(class_9334.field_49633, b.method_57549());
		return s;
	}

	/** Serves an /auctions/active reply (U1) gzip-packed, as the server sends it, and lets the mod's 10-minute fetch read it. */
	private static void snapshot(String json) throws Exception {
		java.io.ByteArrayOutputStream gz = new java.io.ByteArrayOutputStream();
		try (var out = new java.util.zip.GZIPOutputStream(gz)) {
			out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		Feed.serve("auctions/active", gz.toByteArray());
		Feed.call(AhPrices.class, "fetch");
	}
}
