package de.fenrilio.drophider.preview;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.util.Memo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.slf4j.LoggerFactory;

// Inhaltsvorschau für IW-Items: Rucksack-Inhalt, Filter-Materialien und das Ziel
// eines Kompressors, gelesen aus dem Custom-Data-NBT und als Tooltip-Karte gezeigt;
// dazu eine kleine Anzeige in der Slotecke. Findet sich nichts Bekanntes, bleibt
// die Vorschau leer.
public final class ContentPreview {

	// gesammelte Daten einer Karte; kind 0 Rucksack, 1 Filter, 2 Kompressor,
	// 3 Kompressor ohne Ziel
	public record Data(int kind, List<class_1799> items, int slots, int maxSlots,
					   boolean whitelist, String title) implements class_5632 {}

	// bekannte Kompressor-Ziele: Rezept-ID → Anzeigename und Modellwert
	private record Recipe(String name, float model) {}
	/**
	 * Both lookups check these entries before learned ones, so a learned entry with the same ID
	 * never replaces them.
	 */
	private static final Map<String, Recipe> BUILT_IN = Map.of(
		"697e6bff40cf1989f956b624", new Recipe("Holzbündel", 625f),
		"697e6bff40cf1989f956b67d", new Recipe("Gräbergemisch", 626f),
		"69a6aba440cf1989f92b3b81", new Recipe("Steinplatten", 635f));
	// im Kompressor-Menü gesehene Ziele werden hier gespeichert
	private static final Path LEARNED_FILE = FabricLoader.getInstance().getConfigDir()
		.resolve("multimod").resolve("compressor-recipes.json");
	/**
	 * Matches exactly 24 lowercase hex digits that are not part of a longer hex run.
	 */
	private static final Pattern ID = Pattern.compile("(?<![0-9a-f])[0-9a-f]{24}(?![0-9a-f])");
	// A recipe without a model value holds NaN, which Gson only writes with special values allowed.
	private static final Gson GSON = new GsonBuilder()
		.setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();
	private static Map<String, Recipe> learned; // Rezept-ID → Ziel
	private static long lookedAt;

	/**
	 * Loaded once, on first use. A missing, unreadable or malformed file leaves the map empty, and
	 * entries without a name are dropped.
	 */
	private static synchronized Map<String, Recipe> learned() {
		if (learned == null) {
			learned = new LinkedHashMap<>();
			try {
				if (Files.exists(LEARNED_FILE)) {
					Map<String, Recipe> read = GSON.fromJson(
						Files.readString(LEARNED_FILE, StandardCharsets.UTF_8),
						new TypeToken<Map<String, Recipe>>() {}.getType());
					if (read != null) read.forEach((k, v) -> {
						if (v != null && v.name() != null) learned.put(k, v);
					});
				}
			} catch (Exception ignored) {}
		}
		return learned;
	}

	// liest höchstens alle 500 ms die Slots eines offenen Kompressor-Menüs und merkt
	// sich Ziel-ID samt Namen und Modell
	public static void tick(class_310 mc) {
		long now = System.currentTimeMillis();
		// Runs at most every 500 ms, whatever the tick rate.
		if (now - lookedAt < 500) return;
		lookedAt = now;
		// Only container screens whose title contains "Kompressor" are read.
		if (!(mc.field_1755 instanceof class_465<?> screen)
			|| !screen.method_25440().getString().contains("Kompressor")) return;
		for (class_1735 slot : screen.method_17577().field_7761) {
			if (slot.field_7871 instanceof class_1661) continue;
			class_1799 stack = slot.method_7677();
			class_9279 data = stack.method_7960() ? null : stack.method_58694(class_9334.field_49628);
			if (data == null || data.method_57458()) continue;
			// The set drops repeats, so an ID that occurs several times in one tag still counts as
			// one.
			Set<String> ids = new LinkedHashSet<>();
			Matcher m = ID.matcher(data.method_57461().toString());
			while (m.find()) ids.add(m.group());
			if (ids.size() != 1) continue; // 0 = kein Ziel, >1 = mehrdeutig
			String id = ids.iterator().next();
			String name = stack.method_7964().getString().strip();
			if (name.isEmpty()) continue;
			class_9280 cmd = stack.method_58694(class_9334.field_49637);
			// NaN marks "no model value"; bundleIcon then keeps the default model.
			float model = cmd != null && !cmd.comp_3354().isEmpty() ? cmd.comp_3354().get(0) : Float.NaN;
			Recipe r = new Recipe(name, model);
			synchronized (ContentPreview.class) {
				// Record equality compares name and model, and treats NaN as equal to NaN. An
				// unchanged target therefore causes no write, no version bump and no log line.
				if (r.equals(learned().get(id))) continue;
				learned().put(id, r);
				// Bumping the version makes of() recompute cached previews, so unknown targets
				// switch to their name.
				learnedVersion++;
				try {
					Files.createDirectories(LEARNED_FILE.getParent());
					// The whole map is rewritten each time. If the write fails, the entry is still
					// kept in memory for this session.
					Files.writeString(LEARNED_FILE, GSON.toJson(learned), StandardCharsets.UTF_8);
				} catch (Exception ignored) {}
			}
			LoggerFactory.getLogger("multimod")
				.info("Kompressor-Ziel gelernt: {} ({})", name, id);
		}
	}

	private static final Map<Recipe, class_1799> ICONS = new IdentityHashMap<>();

	// Icon je Rezept einmal bauen und zwischenspeichern
	private static class_1799 icon(Recipe r) {
		// The map is keyed by object identity, so a Recipe that is equal but a different instance
		// gets its own icon.
		return ICONS.computeIfAbsent(r, ContentPreview::bundleIcon);
	}

	private static class_1799 bundleIcon(Recipe r) {
		class_1799 icon = new class_1799(class_1802.field_8407);
		if (!Float.isNaN(r.model())) // sonst Standard-Modell
			icon.method_57379(class_9334.field_49637,
				new class_9280(List.of(r.model()), List.of(), List.of(), List.of()));
		icon.method_57379(class_9334.field_49631, class_2561.method_43470(r.name()));
		return icon;
	}

	private ContentPreview() {}

	public static void register() {
		TooltipComponentCallback.EVENT.register(data -> {
			// Only Data built by this class gets a card; other tooltip data returns null.
			if (!(data instanceof Data d)) return null;
			return new Client(d);
		});
	}

	// Vorschau je Daten-Tag zwischengespeichert; auch ein leeres Ergebnis wird gemerkt
	private static final Memo<class_9279, Object[]> PREVIEW = new Memo<>(512);

	public static Optional<class_5632> of(class_1799 stack) {
		if (!DropHiderConfig.contentPreview || !DropHiderConfig.modEnabled) return Optional.empty();
		class_9279 cd = stack.method_58694(class_9334.field_49628);
		if (cd == null) return Optional.empty();
		// der Eintrag trägt die Lern-Version: wird ein neues Ziel gelernt, wird er neu berechnet
		int v = learnedVersion;
		Object[] hit = PREVIEW.get(cd, k -> null);
		// hit[0] is the version, hit[1] the stored Optional.
		if (hit != null && (int) hit[0] == v) return (Optional<class_5632>) hit[1];
		Optional<class_5632> res = compute(stack, cd);
		// nur das zuletzt berechnete Ergebnis bleibt im Speicher
		PREVIEW.clear();
		PREVIEW.get(cd, k -> new Object[]{v, res});
		return res;
	}

	private static Optional<class_5632> compute(class_1799 stack, class_9279 cd) {
		class_2487 root = cd.method_57461();
		class_2487 bundle = find(root, "IWAbilityBundle", 0);
		if (bundle != null) {
			List<class_1799> items = new ArrayList<>();
			class_2499 list = findList(bundle, "items", 0);
			if (list != null) {
				class_310 mc = class_310.method_1551();
				// Without a world there are no registry ops. The item list then stays empty, but
				// the backpack card is still shown.
				if (mc.field_1687 != null) {
					var ops = mc.field_1687.method_30349().method_57093(class_2509.field_11560);
					for (class_2520 element : list) {
						// Entries wrapped as {item: …} without their own id are unwrapped;
						// everything else is parsed as it is.
						class_2520 item = element instanceof class_2487 c
							&& !c.method_10545("id") && c.method_10545("item") ? c.method_10580("item") : element;
						// Entries that fail to parse are dropped.
						class_1799.field_24671.parse(ops, item).result().ifPresent(items::add);
					}
				}
			}
			// The fallback is the larger of the NBT slots value and the number of items read.
			int max = maxSlots(stack, bundle, Math.max(bundle.method_68083("slots", items.size()), items.size()));
			int slots = unlocked(stack, bundle, items.size());
			return Optional.of(new Data(0, items, slots, max, false,
				I18n.t("Rucksack · ") + items.size() + " / " + slots + I18n.t(" belegt")));
		}
		class_2487 filter = find(root, "IWInventoryFilterAbility", 0);
		if (filter != null) {
			List<class_1799> items = new ArrayList<>();
			if (filter.method_10580("materials") instanceof class_2499 list) {
				for (class_2520 element : list) {
					// Names are lowercased and prefixed, e.g. "DIAMOND" becomes minecraft:diamond.
					// Names not found in the registry are skipped.
					String m = element.method_68658().orElse("").toLowerCase(Locale.ROOT);
					class_2960 id = class_2960.method_12829("minecraft:" + m);
					if (id != null) class_7923.field_41178.method_10223(id).ifPresent(h -> items.add(new class_1799(h.comp_349())));
				}
			}
			// Any mode other than BLACKLIST, including a missing one, counts as a whitelist.
			boolean white = !"BLACKLIST".equalsIgnoreCase(filter.method_68564("filterMode", "WHITELIST"));
			return Optional.of(new Data(1, items, 0, 0, white,
				white ? I18n.t("Filter · nimmt nur diese auf") : I18n.t("Filter · lässt diese liegen")));
		}
		// Kompressor: erkannt am exchange-Feld oder am Schlüsselwort AUTO_EXCHANGER
		String exchange = findString(root, "exchange", 0);
		// The keyword can match anywhere in the serialized tag, not only in one field.
		boolean exchanger = exchange != null || root.toString().contains("AUTO_EXCHANGER");
		if (!exchanger) {
			debugOnce(stack, root);
			return Optional.empty();
		}
		if (exchange == null)
			return Optional.of(new Data(3, List.of(), 0, 0, false,
				I18n.t("Kompressor · noch kein Rezept gewählt (Rechtsklick)")));
		Recipe r = BUILT_IN.get(exchange);
		if (r == null) r = learned().get(exchange);
		if (r != null) return Optional.of(new Data(2, List.of(bundleIcon(r)), 0, 0, false, I18n.t("Komprimiert zu ") + r.name()));
		// unbekannte Rezept-ID: Hinweis, das Menü einmal zu öffnen, damit das Ziel gelernt wird
		return Optional.of(new Data(3, List.of(), 0, 0, false,
			I18n.t("Kompressor · Ziel unbekannt – Kompressor-Menü einmal öffnen")));
	}

	// „Freigeschaltete Slots x / y“ aus der Lore
	private static final Pattern SLOTS_LORE = Pattern.compile(
		"(?i)freigeschaltete\\s+slots\\D*(\\d+)\\s*/\\s*(\\d+)");

	// maximale Slotzahl: Party-Talisman-Rucksack 8, sonst Lore, dann NBT maxSlots,
	// dann der Name (kleiner Talismanrucksack 3, sonst 5), zuletzt der Rückfallwert
	private static int maxSlots(class_1799 stack, class_2487 bundle, int fallback) {
		String n = bagName(stack);
		if (party(n)) return 8;
		int[] lo = loreSlots(stack);
		if (lo != null) return lo[1];
		int m = bundle.method_68083("maxSlots", 0);
		if (m > 0) return m;
		// Reached only when neither the lore nor NBT maxSlots gave a value.
		if (n.contains("talismanrucksack")) return n.contains("kleiner") ? 3 : 5;
		return fallback;
	}

	// {freigeschaltet, maximal} aus der Lore, sonst null
	private static int[] loreSlots(class_1799 stack) {
		var lore = stack.method_58694(class_9334.field_49632);
		if (lore != null) for (var line : lore.comp_2400()) {
			var mt = SLOTS_LORE.matcher(line.getString());
			if (mt.find()) return new int[]{Integer.parseInt(mt.group(1)), Integer.parseInt(mt.group(2))};
		}
		return null;
	}

	// Name ohne Farbcodes, kleingeschrieben, nur Buchstaben
	private static String bagName(class_1799 stack) {
		String n = class_124.method_539(stack.method_7964().getString());
		// Keeps only a–z, umlauts and ß, so "Party-Talisman Rucksack" becomes
		// "partytalismanrucksack".
		return n == null ? "" : n.toLowerCase(Locale.ROOT).replaceAll("[^a-zäöüß]", "");
	}

	// Party-Talisman-Rucksack, erkannt am Namen
	private static boolean party(String n) {
		return n.contains("party") && n.contains("talisman") && n.contains("rucksack");
	}

	// freigeschaltete Slots: beim Party-Talisman-Rucksack mindestens 8, sonst die Lore
	// vor dem NBT-Wert slots
	private static int unlocked(class_1799 stack, class_2487 bundle, int fallback) {
		int s = bundle.method_68083("slots", fallback);
		// The party backpack shows at least 8 slots, even if the NBT says fewer.
		if (party(bagName(stack))) return Math.max(s, 8);
		int[] lo = loreSlots(stack);
		return lo != null ? lo[0] : s;
	}

	// Slotecken-Info je Daten-Tag: {Belegung, null}, {null, Rezept-ID} oder null
	private static final Memo<class_9279, Object[]> OVERLAY = new Memo<>(4096);

	// kleine Anzeige in der Slotecke: Belegung bei Rucksack/Filter, Ziel-Symbol beim Kompressor
	public static void slotOverlay(class_332 g, class_1799 stack, int x, int y) {
		if (!DropHiderConfig.slotInfo || !DropHiderConfig.modEnabled || stack.method_7960()) return;
		class_9279 cd = stack.method_58694(class_9334.field_49628);
		if (cd == null) return;
		Object[] info = OVERLAY.get(cd, k -> {
			class_2487 root = k.method_57461();
			class_2487 bundle = find(root, "IWAbilityBundle", 0);
			class_2487 filter = bundle == null ? find(root, "IWInventoryFilterAbility", 0) : null;
			class_2487 src = filter != null ? filter : bundle;
			// Filters use only their NBT maxSlots. A result of 0 means no occupancy label, and the
			// code falls through to the compressor check.
			int mx = src == null ? 0 : bundle != null ? maxSlots(stack, src, 0) : src.method_68083("maxSlots", 0);
			if (src != null && mx > 0) return new Object[]{
				(bundle != null ? unlocked(stack, src, 0) : src.method_68083("slots", 0)) + "/" + mx, null};
			String exchange = findString(root, "exchange", 0);
			return exchange == null ? null : new Object[]{null, exchange};
		});
		if (info == null) return;
		class_327 font = class_310.method_1551().field_1772;
		var pose = g.method_51448();
		if (info[0] != null) { // Belegung
			String t = (String) info[0];
			pose.pushMatrix();
			pose.scale(0.7f, 0.7f);
			// Positions are divided by 0.7 to undo the scale, so the text stays right-aligned at
			// x+17 after scaling. With x = 100: round(117 / 0.7) = 167, minus the text width.
			g.method_51433(font, t, Math.round((x + 17) / 0.7f) - font.method_1727(t),
				Math.round((y + 16) / 0.7f) - 9, 0xFF55FF55, true);
			pose.popMatrix();
			return;
		}
		String exchange = (String) info[1]; // Kompressor
		// The target is looked up at draw time rather than cached in OVERLAY, so a newly learned
		// target shows up without invalidating the cache.
		Recipe r = BUILT_IN.get(exchange);
		if (r == null) r = learned().get(exchange);
		if (r == null) return; // Ziel unbekannt
		pose.pushMatrix();
		// At 0.75 scale, a 16 px icon becomes 12 px and sits from x+6 to x+18.
		pose.translate(x + 6, y + 6);
		pose.scale(0.75f, 0.75f);
		g.method_51445(icon(r), 0, 0);
		pose.popMatrix();
	}

	// Namen, die schon einmal gemeldet wurden
	private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();
	private static volatile int learnedVersion; // steigt bei jedem gelernten Ziel

	// meldet je Name einmal IW-Items, die weder Rucksack, Filter noch Kompressor sind
	private static void debugOnce(class_1799 stack, class_2487 root) {
		// Checks the top-level key first, then the nested search.
		if (!root.method_10545("IWCustomItems") && find(root, "IWCustomItems", 0) == null) return;
		String name = stack.method_7964().getString();
		// add() returns false for a name already seen, so each name is logged only once.
		if (!LOGGED.add(name)) return;
		String s = root.toString();
		LoggerFactory.getLogger("multimod")
			.info("Inhaltsvorschau: kein Rucksack/Filter/Kompressor erkannt bei „{}“: {}",
				name, s.length() > 1500 ? s.substring(0, 1500) + "…" : s);
	}

	// sucht eine Liste unter dem Schlüssel in verschachtelten Compounds, begrenzt auf Tiefe 6
	private static class_2499 findList(class_2487 tag, String key, int depth) {
		if (tag.method_10580(key) instanceof class_2499 list) return list;
		// The key is still checked at depth 6, but the search goes no deeper. Unlike find(), it
		// never looks inside lists.
		if (depth >= 6) return null;
		for (String k : tag.method_10541())
			if (tag.method_10580(k) instanceof class_2487 child) {
				class_2499 found = findList(child, key, depth + 1);
				if (found != null) return found;
			}
		return null;
	}

	private static class_2487 find(class_2487 tag, String key, int depth) {
		// Also searches compounds inside lists. Stopping above 6 means at most seven levels are
		// checked.
		if (depth > 6) return null;
		if (tag.method_10580(key) instanceof class_2487 c) return c;
		for (String k : tag.method_10541()) {
			class_2520 value = tag.method_10580(k);
			if (value instanceof class_2487 child) {
				class_2487 r = find(child, key, depth + 1);
				if (r != null) return r;
			} else if (value instanceof class_2499 list)
				for (class_2520 element : list)
					if (element instanceof class_2487 child) {
						class_2487 r = find(child, key, depth + 1);
						if (r != null) return r;
					}
		}
		return null;
	}

	// sucht einen Textwert unter dem Schlüssel in verschachtelten Compounds, begrenzt auf Tiefe 6
	private static String findString(class_2487 tag, String key, int depth) {
		if (depth > 6) return null;
		class_2520 direct = tag.method_10580(key);
		// Compounds are excluded; any other tag that yields a string is returned.
		if (direct != null && direct.method_68658().isPresent() && !(direct instanceof class_2487))
			return direct.method_68658().get();
		for (String k : tag.method_10541())
			if (tag.method_10580(k) instanceof class_2487 c) {
				String r = findString(c, key, depth + 1);
				if (r != null) return r;
			}
		return null;
	}

	private record Client(Data d) implements class_5684 {
		// Rucksack zeigt auch leere freigeschaltete Slots, höchstens 3 Reihen davon
		private int cells() {
			if (d.kind() == 3) return 0; // nur die Zeile, keine Zellen dahinter
			if (d.kind() == 2) return 1; // das Ziel, sonst nichts
			// For backpacks: 5 items with 12 unlocked slots give 12 cells. Items beyond 27 are
			// still all shown.
			return d.kind() == 0 ? Math.max(d.items().size(), Math.min(d.slots(), 27)) : d.items().size();
		}

		// höchstens 9 Spalten je Reihe
		private int cols() { return Math.min(9, Math.max(1, cells())); }

		/**
		 * 12 px title line, then 18 px per row of 9, plus 2. For 12 cells: 2 rows, giving 12 + 36
		 * + 2 = 50. Kind 3 gives 14.
		 */
		public int method_32661(class_327 font) { return 12 + ((cells() + 8) / 9) * 18 + 2; }
		/**
		 * At least as wide as the title, even with few cells.
		 */
		public int method_32664(class_327 font) { return Math.max(font.method_1727(d.title()), cols() * 18); }

		public void method_32666(class_327 font, int x, int y, int w, int h, class_332 g) {
			// Farbe kodiert den Modus: Grün Filter (Aufnahme), Rot Filter (Ausschluss),
			// sonst Akzentfarbe
			int color = d.kind() == 1 ? (d.whitelist() ? Theme.GREEN : Theme.RED) : Theme.ACCENT;
			g.method_51433(font, d.title(), x, y + 1, color, true);
			int n = cells();
			for (int i = 0; i < n; i++) {
				int cx = x + (i % 9) * 18, cy = y + 12 + (i / 9) * 18;
				boolean has = i < d.items().size();
				// Cells are 17 px on an 18 px grid, leaving a 1 px gap. Filled cells are brighter
				// than empty unlocked ones.
				g.method_25294(cx, cy, cx + 17, cy + 17, has ? 0x30FFFFFF : 0x14FFFFFF);
				if (has) {
					class_1799 s = d.items().get(i);
					g.method_51427(s, cx, cy);
					g.method_51431(font, s, cx, cy); // Stapelzahl und Balken
				}
			}
		}
	}
}
