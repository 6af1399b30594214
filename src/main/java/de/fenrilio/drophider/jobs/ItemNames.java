/*
 * Maps free-text item names, in German or the client language, to a class_1799 icon. A name is
 * normalized by norm, looked up in a name table that map() builds on first use, and the result is
 * memoized in CACHE per normalized key, whether or not an item was found. The table is built once
 * and kept, so it reflects the language and resources loaded at that moment.
 */
package de.fenrilio.drophider.jobs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_7923;

import org.slf4j.LoggerFactory;

public final class ItemNames {
	/**
	 * Null until the first lookup. Curated keys are stored as written, so they only match a lookup
	 * if they are already in normalized form.
	 */
	private static Map<String, class_1792> names;
	/**
	 * Misses are stored as class_1799.field_8037, so they are memoized too, and icon turns them
	 * back into null.
	 */
	private static final Map<String, class_1799> CACHE = new HashMap<>();

	private ItemNames() {
	}

	/**
	 * Icon for an item name, or {@code null} if unknown. Memoized per normalized name.
	 */
	public static class_1799 icon(String name) {
		if (name == null || name.isBlank()) return null;
		String key = norm(name);
		class_1799 stack = CACHE.computeIfAbsent(key, k -> {
			class_1792 item = map().get(k);
			// Fallback for inflected forms: "kartoffeln" also tries "kartoffel". Both checks test
			// the original key, so at most one of them applies.
			if (item == null && k.endsWith("n")) item = map().get(k.substring(0, k.length() - 1));
			if (item == null && k.endsWith("e")) item = map().get(k.substring(0, k.length() - 1));
			return item != null && item != class_1802.field_8162 ? new class_1799(item) : class_1799.field_8037;
		});
		return stack.method_7960() ? null : stack;
	}

	private static String norm(String s) {
		// "Eisen-Barren (Erz)" becomes "eisenbarren": parenthesized parts are dropped
		// non-greedily, then everything but a–z, ä, ö, ü, ß and digits is removed.
		return s.toLowerCase(Locale.ROOT).replaceAll("\\(.*?\\)", "").replaceAll("[^a-zäöüß0-9]", "");
	}

	private static Map<String, class_1792> map() {
		if (names != null) return names;
		Map<String, class_1792> m = new HashMap<>();
		// 1. curated table shipped with the mod ("b:" block, "i:" item, otherwise entity → spawn egg)
		try (InputStream in = ItemNames.class.getResourceAsStream("/assets/drophider/de_names.json")) {
			if (in != null) {
				JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
						.getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : root.entrySet()) {
					String id = e.getValue().getAsString();
					// The value's first two characters are a type prefix and a separator, so
					// "b:stone" resolves "stone". A shorter value throws, which ends the curated
					// pass but keeps the entries read so far.
					class_2960 rid = class_2960.method_60656(id.substring(2));
					class_1792 it;
					switch (id.charAt(0)) {
						case 'b' -> it = ((class_2248) class_7923.field_41175.method_63535(rid)).method_8389();
						case 'i' -> it = (class_1792) class_7923.field_41178.method_63535(rid);
						default -> it = (class_1792) class_7923.field_41178.method_63535(
								class_2960.method_60656(rid.method_12832() + "_spawn_egg"));
					}
					// Names that resolve to class_1802.field_8162 are dropped, so they count as
					// unknown.
					if (it != null && it != class_1802.field_8162) m.put(e.getKey(), it);
				}
			}
		} catch (Exception e) {
			LoggerFactory.getLogger("multimod").warn("de_names.json: {}", e.toString());
		}
		// 2. display names in the current client language
		for (class_1792 it : class_7923.field_41178) {
			String n = new class_1799(it).method_7964().getString();
			m.putIfAbsent(norm(n), it);
		}
		// 3. German display names from the language pack; they only fill names not known yet
		try {
			Optional<class_3298> res = class_310.method_1551().method_1478()
					.method_14486(class_2960.method_60656("lang/de_de.json"));
			if (res.isPresent()) {
				try (InputStreamReader r = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
					JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
					Map<String, class_1792> de = new HashMap<>();
					for (Map.Entry<String, JsonElement> e : root.entrySet()) {
						String key = e.getKey();
						String[] parts = key.split("\\.");
						// only plain minecraft item/block/entity keys
						if (parts.length == 3 && parts[1].equals("minecraft")) {
							class_1792 it = null;
							class_2960 id = class_2960.method_60656(parts[2]);
							switch (parts[0]) {
								case "item" -> it = (class_1792) class_7923.field_41178.method_63535(id);
								case "block" -> it = ((class_2248) class_7923.field_41175.method_63535(id)).method_8389();
								case "entity" -> it = (class_1792) class_7923.field_41178.method_63535(
										class_2960.method_60656(parts[2] + "_spawn_egg"));
							}
							if (it != null && it != class_1802.field_8162) {
								// item names win over block/entity names with the same text
								if (parts[0].equals("item")) de.put(norm(e.getValue().getAsString()), it);
								else de.putIfAbsent(norm(e.getValue().getAsString()), it);
							}
						}
					}
					de.forEach(m::putIfAbsent); // only German names that don't already exist
				}
			}
		} catch (Exception e) {
			// keep the names collected so far
		}
		// This runs even after a failed read, so that read is not retried on later lookups.
		names = m;
		return m;
	}
}
