/*
 * Registers the spray keys and a per-tick handler that automatically sprays colored blocks while
 * the spray key is held. Each tick works out the wanted color, either from the Litematica
 * schematic at the targeted position or from the chosen paint color. It then finds a matching can
 * in inventory slots 0–35, moves it into the hand, uses it on the block and restores the previous
 * slot. A second path watches action-bar messages for Easy-Place failures and, with a 700 ms
 * throttle, sends a market search for the missing schematic block. State is shared through static
 * DropHiderConfig fields plus hintShown and lastMarket, and register() must run before tick()
 * dereferences the key fields.
 */
package de.fenrilio.drophider.build;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.perf.Perf;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_2868;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Sprühdosen-Helfer: holt beim Sprühen automatisch die passende Dose aus dem Inventar.
 * Farbige Blöcke (Beton, Terrakotta, Glasur, Wolle, Teppich, Banner …) gelten als eine
 * Malfarbe. Zwei Modi:
 * <ul>
 *   <li>Schematic: die Litematica-Schematic bestimmt, welche Farbe der anvisierte Block
 *       bekommen soll — dazu muss die Schematic geladen sein.</li>
 *   <li>Malen: farbige Blöcke einer anderen Farbe werden in der gewählten Malfarbe
 *       besprüht.</li>
 * </ul>
 */
public final class BuildHelper {
	/**
	 * The index into this array is what DropHiderConfig.sprayColor stores.
	 */
	public static final class_1767[] COLORS = class_1767.values();

	/** Blockfamilien, deren ID mit einer Farbe beginnt (z. B. "white_concrete"). */
	private static final String[] FAMILIES = {
			"glazed_terracotta", "stained_glass_pane", "stained_glass", "concrete_powder",
			"wall_banner", "shulker_box", "concrete", "terracotta", "carpet", "banner",
			"wool", "bed"};

	/**
	 * These stay null until register() runs, which keys() takes into account.
	 */
	private static class_304 sprayKey, modeKey, nextKey, prevKey, mapKey;

	private BuildHelper() {}

	public static void register(class_304.class_11900 category) {
		sprayKey = KeyBindingHelper.registerKeyBinding(new class_304("key.multimod.spray",
				class_3675.class_307.field_1668, -1, category)); // Halten = sprühen
		modeKey = KeyBindingHelper.registerKeyBinding(new class_304("key.multimod.spray_mode",
				class_3675.class_307.field_1668, -1, category));
		nextKey = KeyBindingHelper.registerKeyBinding(new class_304("key.multimod.spray_next",
				class_3675.class_307.field_1668, -1, category));
		prevKey = KeyBindingHelper.registerKeyBinding(new class_304("key.multimod.spray_prev",
				class_3675.class_307.field_1668, -1, category));
		mapKey = KeyBindingHelper.registerKeyBinding(new class_304("key.multimod.map_preview",
				class_3675.class_307.field_1668, -1, category));
		ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("BuildHelper", BuildHelper::tick));
		MapArtHud.register();
	}

	public static boolean litematicaLoaded() {
		return Litematica.loaded();
	}

	/** Alle registrierten Sprühdosen-Tasten (für die Tastenbelegung). */
	public static List<class_304> keys() {
		// Null entries are filtered out, so this is safe to call before register().
		return Stream.of(sprayKey, modeKey, nextKey, prevKey, mapKey).filter(Objects::nonNull).toList();
	}

	private static void tick(class_310 mc) {
		if (mc.field_1724 == null || mc.field_1687 == null) return;
		while (modeKey.method_1436()) toggleMode();
		while (nextKey.method_1436()) cycleColor(1);
		while (prevKey.method_1436()) cycleColor(-1);
		// Klicks verwerfen; gesprüht wird, solange die Taste gehalten wird
		while (sprayKey.method_1436()) {
		}
		// Spraying repeats every tick while the key is held with no screen open; any other tick
		// resets hintShown, so the missing-can hint can appear again on the next hold.
		if (mc.field_1755 == null && sprayKey.method_1434()) spray(mc);
		else hintShown = false;

		while (mapKey.method_1436()) { // Karten-Vorschau ein/aus
			DropHiderConfig.mapHud = !DropHiderConfig.mapHud;
			DropHiderConfig.save();
			msg(I18n.t("Karten-Vorschau ") + (DropHiderConfig.mapHud ? I18n.t("an") : I18n.t("aus")));
		}
	}

	public static boolean schematicMode() {
		return DropHiderConfig.sprayMode == 0;
	}

	public static class_1767 paintColor() {
		// floorMod keeps an out-of-range or negative config value valid, e.g. -1 maps to the last
		// color.
		return COLORS[Math.floorMod(DropHiderConfig.sprayColor, COLORS.length)];
	}

	public static void toggleMode() {
		DropHiderConfig.sprayMode = schematicMode() ? 1 : 0;
		DropHiderConfig.save();
		msg(I18n.t("Sprühdose: Modus ") + modeName());
	}

	public static void cycleColor(int dir) {
		// Wraps in both directions, so stepping past the last color returns to the first.
		DropHiderConfig.sprayColor = Math.floorMod(DropHiderConfig.sprayColor + dir, COLORS.length);
		DropHiderConfig.save();
		msg(I18n.t("Sprühdose: Malfarbe ") + colorName(paintColor()));
	}

	/** Setzt eine Farbe über ihre ID oder ihren angezeigten Namen und den Modus „Malen". */
	public static boolean setColor(String name) {
		// The ID lookup is tried first; the display-name loop is the fallback and keeps the last
		// name that matches.
		class_1767 c = class_1767.method_7793(name.toLowerCase(Locale.ROOT), null);
		if (c == null) {
			for (class_1767 d : COLORS) {
				if (colorName(d).equalsIgnoreCase(name)) c = d;
			}
		}
		if (c == null) return false;
		DropHiderConfig.sprayColor = c.ordinal();
		DropHiderConfig.sprayMode = 1;
		DropHiderConfig.save();
		msg(I18n.t("Sprühdose: Modus ") + modeName() + " · " + colorName(c));
		return true;
	}

	public static String modeName() {
		return schematicMode() ? I18n.t("Schematic") : I18n.t("Malen") + " (" + colorName(paintColor()) + ")";
	}

	public static String colorName(class_1767 c) {
		return class_2561.method_43471("color.minecraft." + c.method_15434()).getString();
	}

	public static String status() {
		return I18n.t("Modus ") + modeName() + " · Litematica " + (Litematica.loaded() ? "✓" : "✗")
				+ " · " + I18n.t("EasyPlace-Markt ") + (DropHiderConfig.easyMarket ? "✓" : "✗");
	}

	/**
	 * Set.of rejects duplicate entries, so FAMILIES must stay free of duplicates, and it must be
	 * declared above this field so it is initialized first.
	 */
	private static final Set<String> SUFFIXES = Set.of(FAMILIES);

	/** Farbe eines Blocks ("white_concrete" → "white"), null bei farblosen Blöcken. */
	private static String colorOf(class_2680 state) {
		String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
		for (class_1767 c : COLORS) {
			String n = c.method_15434();
			// The rest of the ID after the color prefix must match a family name exactly. Example:
			// "light_blue_wool" matches color "light_blue" with the remainder "wool".
			if (path.startsWith(n + "_") && SUFFIXES.contains(path.substring(n.length() + 1))) return n;
		}
		return null;
	}

	private static boolean hintShown;

	private static void spray(class_310 mc) {
		if (!DropHiderConfig.sprayHelper || mc.field_1761 == null || mc.method_1562() == null) return;
		if (!(mc.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return;

		class_2338 pos = hit.method_17777();
		String cur = colorOf(mc.field_1687.method_8320(pos));
		String want;
		if (schematicMode()) {
			class_1937 sw = Litematica.schematicWorld();
			if (sw == null) return; // kein Plan geladen
			want = colorOf(sw.method_8320(pos));
			// In schematic mode, even blocks without a color in the world are sprayed if the plan
			// wants a color there.
			if (want == null || want.equals(cur)) return; // Plan sagt nichts/bereits richtig
		} else {
			// Paint mode only recolors blocks that are already colored.
			if (cur == null) return; // keine farbige Fläche im Fokus
			want = paintColor().method_15434();
			if (want.equals(cur)) return;
		}

		class_1661 inv = mc.field_1724.method_31548();
		int slot = findCan(inv, want);
		if (slot < 0) {
			if (!hintShown) {
				hintShown = true;
				// Falls back to a default color if the can's color string is not a known dye ID.
				class_1767 d = class_1767.method_7793(want, class_1767.field_7952);
				msg(I18n.t("Keine Sprühdose in ") + colorName(d) + I18n.t(" im Inventar")
						+ (findSelectable(inv) >= 0
						? I18n.t(" – Farbkanone per Sneaken + Rechtsklick umstellen.") : "."));
			}
			return;
		}

		// Dose in die Hand holen, benutzen, Slot sofort wiederherstellen.
		int sel = inv.method_67532();
		// findCan returns slots 0–8 for the hotbar and 9–35 for the main inventory.
		if (slot >= 9) { // Dose im Hauptinventar: in den gewählten Hotbar-Slot tauschen
			int id = mc.field_1724.field_7498.field_7763;
			mc.field_1761.method_2906(id, slot, sel, class_1713.field_7791, mc.field_1724);
			use(mc, hit);
			// Repeating the same swap click moves both stacks back to where they were.
			mc.field_1761.method_2906(id, slot, sel, class_1713.field_7791, mc.field_1724); // zurück
		} else { // Hotbar: auswählen, benutzen, zurück
			if (slot != sel) select(mc, inv, slot);
			use(mc, hit);
			if (slot != sel) select(mc, inv, sel);
		}
	}

	private static void use(class_310 mc, class_3965 hit) {
		// Uses the block with the main hand and then swings that hand.
		mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, hit);
		mc.field_1724.method_6104(class_1268.field_5808);
	}

	private static void select(class_310 mc, class_1661 inv, int slot) {
		inv.method_61496(slot);
		// The selection change is also sent to the server so that both sides agree which slot is
		// used.
		mc.method_1562().method_52787(new class_2868(slot));
	}

	private static int findCan(class_1661 inv, String color) {
		// Only the 36 hotbar and main slots are scanned, and the first match wins.
		for (int i = 0; i < 36; i++) {
			if (color.equals(canColor(inv.method_5438(i)))) return i;
		}
		return -1;
	}

	/** Slot einer umstellbaren Farbkanone (COLOR_REPLACER), sonst -1. */
	private static int findSelectable(class_1661 inv) {
		for (int i = 0; i < 36; i++) {
			class_2487 iw = iw(inv.method_5438(i));
			if (iw != null && iw.method_68568("customData").method_10545("selectable")) return i;
		}
		return -1;
	}

	private static class_2487 iw(class_1799 stack) {
		if (stack.method_7960()) return null;
		class_9279 cd = stack.method_58694(class_9334.field_49628);
		if (cd == null) return null;
		class_2487 iw = cd.method_57461().method_68568("IWCustomItems");
		// Returns the compound only for items whose data mentions COLOR_REPLACER; every other item
		// yields null.
		return iw.toString().contains("COLOR_REPLACER") ? iw : null;
	}

	/** Farbe einer Sprühdose aus deren customData, sonst null. */
	private static String canColor(class_1799 stack) {
		class_2487 iw = iw(stack);
		if (iw == null) return null;
		String c = iw.method_68568("customData").method_68564("color", "");
		// Lowercased so it can be compared with dye IDs; a missing or empty color gives null.
		return c.isEmpty() ? null : c.toLowerCase(Locale.ROOT);
	}

	// --- EasyPlace-Folge: Markt-Suche bei fehlendem Item ---------------

	private static long lastMarket;

	/** Erkennt die Easy-Place-Fehlermeldung in der Actionbar und startet die Markt-Suche. */
	public static void onOverlayMessage(class_2561 message) {
		if (message == null || !DropHiderConfig.easyMarket || !DropHiderConfig.modEnabled) return;
		// First checks the translation key of a translatable message, then falls back to matching
		// the displayed English or German text.
		boolean fail = (message.method_10851() instanceof class_2588 tc
				&& (tc.method_11022().contains("easy_place") && tc.method_11022().contains("fail")));
		if (!fail) { // Fallback-Prüfung über den angezeigten Text
			String t = message.getString().toLowerCase(Locale.ROOT);
			fail = t.contains("action prevented by the easy place mode")
					|| (t.contains("easy place") && (t.contains("verhindert") || t.contains("prevented")));
		}
		if (!fail) return;
		class_310 mc = class_310.method_1551();
		// The market lookup is deferred to the client thread through execute.
		mc.execute(() -> easyMarket(mc));
	}

	private static void easyMarket(class_310 mc) {
		if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1562() == null
				|| mc.field_1724.method_68878() || mc.field_1755 != null) return;
		class_1937 sw = Litematica.schematicWorld();
		if (sw == null) return;
		// Treffer aus Litematicas Raytrace; ohne diesen per Raymarch
		class_2338 pos = Litematica.schematicTarget(
				mc.field_1687, mc.method_1560(), mc.field_1724.method_55754());
		// The raymarch runs only when Litematica's raytrace is unavailable, not when it simply
		// found nothing.
		if (pos == null && !Litematica.traceAvailable()) pos = targetPos(mc, sw);
		// The world must still be air at that position, meaning the planned block has not been
		// placed yet.
		if (pos == null || !mc.field_1687.method_8320(pos).method_26215()) return;
		if (!Litematica.inLayerRange(pos)) return; // außerhalb des Schichtbereichs
		class_2680 want = sw.method_8320(pos);
		if (want.method_26215()) return;
		class_1799 req = Litematica.requiredItem(want);
		// Uses the item Litematica reports as required, otherwise the block's own item.
		class_1792 item = req.method_7960() ? want.method_26204().method_8389() : req.method_7909();
		if (item == class_1802.field_8162 || has(mc.field_1724.method_31548(), item)) return; // kein Item nötig oder schon vorhanden

		// The uppercase registry path serves as the market key, e.g. "stone_bricks" becomes
		// "STONE_BRICKS".
		String material = class_7923.field_41178.method_10221(item).method_12832().toUpperCase(Locale.ROOT);
		long now = System.currentTimeMillis();
		// The throttle is checked only after all other checks pass, so messages that are ignored
		// do not reset the timer.
		if (now - lastMarket < 700) return; // Spam-Schutz
		lastMarket = now;
		String name = new class_1799(item).method_7964().getString();
		if (MarketPrices.market(material) != null) {
			msg(name + I18n.t(" fehlt → Markt-Suche"));
			mc.method_1562().method_45730("markt search " + material);
		} else {
			msg(name + I18n.t(" fehlt und ist nicht am Markt."));
		}
	}

	/** Erste Position entlang des Blickstrahls, an der der Plan einen Block hat und die Welt Luft (0,05-Raymarch). */
	private static class_2338 targetPos(class_310 mc, class_1937 sw) {
		class_243 eye = mc.field_1724.method_33571();
		class_243 look = mc.field_1724.method_5828(1f);
		double reach = mc.field_1724.method_55754();
		class_2338 last = null;
		// Samples every 0.05 blocks, e.g. about 91 samples for a reach of 4.5, and skips samples
		// that land in the same block position as the previous one.
		for (double t = 0; t <= reach; t += 0.05) {
			class_2338 p = class_2338.method_49638(eye.method_1019(look.method_1021(t)));
			if (p.equals(last)) continue;
			last = p;
			class_2680 world = mc.field_1687.method_8320(p);
			if (!sw.method_8320(p).method_26215() && world.method_26215()) return p; // fehlender Plan-Block
			// The search ends at the first world block that is neither air nor passes
			// method_45474, so plan blocks behind it are never returned.
			if (!world.method_26215() && !world.method_45474()) return null; // Sicht durch festen Block versperrt
		}
		return null;
	}

	private static boolean has(class_1661 inv, class_1792 item) {
		// Scans the whole inventory size, unlike the 36-slot scans used for cans.
		for (int i = 0; i < inv.method_5439(); i++) {
			if (inv.method_5438(i).method_31574(item)) return true;
		}
		return false;
	}

	private static void msg(String text) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 != null) {
			// Adds an orange prefix and white text, and false sends it to chat instead of the
			// action bar; without a player, nothing is shown.
			mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
					.method_10852(class_2561.method_43470(text).method_54663(0xFFFFFF)), false);
		}
	}
}
