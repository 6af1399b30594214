/*
 * Keeps two persisted lock lists, item ids and player-inventory slot indices 0–35, each read
 * lazily from its own JSON file on first access and rewritten in full after every change. register
 * hooks one toggle key into container screens, where the press is consumed and flips either the
 * hovered slot or the hovered item, and into the client tick, where it flips the main-hand item.
 * locked, slotLocked and marked combine these lists with the mod switch and the release key, and
 * the paint methods draw the locked-cell highlight. Mutators and the lazy getters share the class
 * monitor, and the getters hand out the live sets.
 */
package de.fenrilio.drophider.guard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.util.ItemIds;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_465;
import net.minecraft.class_481;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dropsperre: markierte Items und gesperrte Inventarslots können nicht per Taste geworfen werden.
 * <b>Umschalt-Taste im Container:</b> markiert das Item unter dem Cursor bzw. entfernt die
 * Markierung; mit Shift wird stattdessen der Inventarslot gesperrt/entsperrt.
 * <b>Ohne offenen Screen</b> schaltet die Taste die Markierung des Items in der Haupthand um.
 * Solange die Freigabe-Taste gehalten wird, greift die Sperre nicht.
 * Gespeichert in {@code config/multimod/drop-lock*.json}.
 */
public final class DropLock {

    private DropLock() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    private static final Path FILE =
            FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("drop-lock.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Live set of item ids; load may replace the whole instance, so callers must reach it through
     * items() and not cache it.
     */
    private static Set<String> items = new LinkedHashSet<>();
    private static boolean loaded;

    private static class_304 toggleKey;
        /**
         * Time in ms of the last blocked-drop message; slotNotice compares against it to show at
         * most one message per 800 ms.
         */
        private static long lastSlotNotice;

    /**
     * Stores both bindings for released() and the handlers, then registers listeners; each call
     * adds another tick listener, so call it once.
     */
    public static void register(class_304 toggle, class_304 release) {
        toggleKey = toggle;
        releaseKey = release;
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Only container screens get the key hook, and screens of type class_481 are skipped.
            if (!(screen instanceof class_465<?> cs)
                    || screen instanceof class_481) return;
            ScreenKeyboardEvents.allowKeyPress(screen).register((scr, event) -> {
                var key = toggleKey;
                // Returning true lets the key event go on normally: when the binding is missing,
                // is flagged by method_1415, does not match the event, or the mod is off.
                if (key == null || key.method_1415() || !key.method_1417(event)
                        || !DropHiderConfig.modEnabled) return true;
                class_1735 s = ((ContainerScreenAccess) cs).multimod$hoveredSlot();
                if (s == null) return true;
                // With the modifier from method_74240 over a player-inventory slot below index 36,
                // the slot itself is locked or unlocked; other containers and higher indices fall
                // through to item marking.
                if (event.method_74240() && s.field_7871 instanceof class_1661
                        && s.method_34266() < 36) {
                    toggleSlot(s.method_34266());
                    return false; // konsumieren → kein Drop, kein Schieben
                }
                if (!s.method_7681()) return true;
                toggle(s.method_7677()); // NUR markieren/entmarkieren - schaut NUR aufs Item
                return false; // konsumieren → kein Item wird bewegt
            });
        });
        // Ohne offenen Screen markiert die Taste das Item in der Haupthand.
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("DropLockKeys", mc -> {
            var key = toggleKey;
            if (key == null) return;
            // Loops until method_1436 reports false, handling each queued press in this tick;
            // presses with a screen open or no player are taken but do nothing.
            while (key.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) toggle(mc.field_1724.method_6047());
            }
        }));
    }

    // ---- Drop-Slot-Sperre ----

    private static final Path SLOT_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("drop-lock-slots.json");
    private static TreeSet<Integer> slots = new TreeSet<>();
    private static boolean slotsLoaded;

    /** Gespeicherte gesperrte Slot-Indizes (störungssicher geladen). */
    public static synchronized SortedSet<Integer> slots() {
        loadSlots();
        return slots;
    }

    /** true = dieser Inventarslot ist gesperrt und die Freigabe-Taste wird nicht gehalten. */
    public static boolean slotLocked(int index) {
        // Adds the release key to slotMarked's check, so holding it lets a locked slot drop again
        // without removing the mark.
        return DropHiderConfig.modEnabled && !released() && slots().contains(index);
    }

    /** true = dieser Slot ist als gesperrt MARKIERT - unabhängig vom Freilass-Zustand
     *  (für die Anzeige; unterscheidet Freilassen von endgültigem Entsperren). */
    public static boolean slotMarked(int index) {
        return DropHiderConfig.modEnabled && slots().contains(index);
    }

    /** Slot sperren/entsperren. Index 0-35 = Inventar-Hauptteil samt Hotbar. */
    public static synchronized void toggleSlot(int index) {
        if (index < 0 || index > 35) return;
        SortedSet<Integer> set = slots();
        // remove returns true if the index was present, so on is the new state: index 4 absent →
        // remove false → on true → added back.
        boolean on = !set.remove(index);
        if (on) set.add(index);
        saveSlots();
        class_310 mc = class_310.method_1551();
        // Indices 0–8 show as hotbar slots 1–9 and 9–35 as inventory slots 1–27, e.g. index 9 →
        // inventory slot 1, 35 → 27.
        String where = index < 9 ? I18n.t("Hotbar-Slot ") + (index + 1)
                : I18n.t("Inventar-Slot ") + (index - 8);
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    (on ? "🔒 " : "🔓 ") + where + (on ? I18n.t(" – Wegwerfen per Taste gesperrt") : I18n.t(" – wieder frei")))
                    .method_54663(on ? 0xFFB547 : 0x8E9099), true);
        }
    }

    /** Sperr-Benachrichtigung bei geblocktem Drop, entprellt. */
    public static void slotNotice() {
        long now = System.currentTimeMillis();
        // A call 500 ms after the last shown message returns early; one 800 ms or more after shows
        // it and restarts the window.
        if (now - lastSlotNotice < 800) return;
        lastSlotNotice = now;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null)
            mc.field_1724.method_7353(class_2561.method_43470(I18n.t("🔒 Drop-Slot – Wegwerfen per Taste gesperrt (Rausziehen geht)"))
                    .method_54663(0xFFB547), true);
    }

    private static void loadSlots() {
        if (slotsLoaded) return;
        // The flag is set before reading, so a missing or unreadable file is not retried and the
        // empty default set stays in use.
        slotsLoaded = true;
        try {
            if (!Files.exists(SLOT_FILE)) return;
            TreeSet<Integer> saved = GSON.fromJson(Files.readString(SLOT_FILE, StandardCharsets.UTF_8),
                    new TypeToken<TreeSet<Integer>>() {}.getType());
            if (saved != null) slots = saved;
        } catch (Exception e) {
            LOGGER.warn("Dropsperre: {} nicht lesbar: {}", SLOT_FILE, e.toString());
        }
    }

    private static void saveSlots() {
        try {
            Files.createDirectories(SLOT_FILE.getParent());
            // Writes the whole set; a failure only logs, so memory keeps the change while the file
            // keeps the old content.
            Files.writeString(SLOT_FILE, GSON.toJson(slots), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Dropsperre: Slots speichern fehlgeschlagen: {}", e.toString());
        }
    }

        private static long now() {
        return System.currentTimeMillis();
    }

    /** Gesperrte Zellen füllen: dunkler Verlauf + langsam wandernde Schraffur. */
    public static void paintBackground(class_332 g, int sx, int sy) {
        g.method_25296(sx, sy, sx + 16, sy + 16, 0xF05A3306, 0xF02A1502);
        // diagonale Schraffur; das Muster wandert langsam nach unten
        int off = (int) ((now() / 500L) % 6);
        for (int dy = 0; dy < 16; dy++) {
            for (int dx = -6; dx < 16; dx += 6) {
                // Each row of the 16-pixel cell gets 2-pixel stripes every 6 pixels, shifted by
                // (dy + off) % 6 with off stepping 0–5 every 500 ms; starting dx at -6 lets a
                // shifted stripe enter at the left edge. Example dy = 0, off = 0: px = -6, 0, 6,
                // 12, clipped to [0,16), so the first is skipped and the last draws 12–14.
                int px = dx + ((dy + off) % 6);
                int cx = Math.max(0, px);
                int ex = Math.min(16, px + 2);
                if (ex > cx) g.method_25294(sx + cx, sy + dy, sx + ex, sy + dy + 1, 0x38FFC34D);
            }
        }
        g.method_25296(sx, sy, sx + 16, sy + 5, 0x40FFD98A, 0x00FFD98A); // „Licht" von oben
    }

    /** Pulsierender Leuchtrand um eine einzelne Zelle. */
    public static void paintFrame(class_332 g, int sx, int sy) {
        // Alpha swings between 85 and 255, one period about 2.8 s (2π·450 ms), and is packed into
        // the top byte of the frame color.
        int a = (int) (170 + 85 * Math.sin(now() / 450.0));
        int or = (a << 24) | 0xFFC34D;
        g.method_73198(sx - 2, sy - 2, 20, 20, 0xA0140A00);
        g.method_73198(sx - 1, sy - 1, 18, 18, or);
        // ein heller Lichtpunkt kreist am Rand entlang
        int perim = 16 * 4 + 4 - 0;
        int pos = (int) ((now() / 35L) % perim);
        for (int k = 0; k < 6; k++) {
            // Five trail pixels sit one step apart behind the head, alpha 255, 215 … 55; adding
            // perim keeps the index non-negative.
            int p = (pos - k * 1 + perim) % perim;
            int px, py;
            if (p < 17) { px = sx - 1 + p; py = sy - 1; }
            else if (p < 34) { px = sx + 16; py = sy - 1 + (p - 17); }
            else if (p < 51) { px = sx + 16 - (p - 34); py = sy + 16; }
            else { px = sx - 1; py = sy + 16 - (p - 51); }
            int al = 255 - k * 40;
            g.method_25294(px, py, px + 1, py + 1, (al << 24) | 0xFFF6D6);
        }
        drawBadge(g, sx + 9, sy - 5);     // Schloss-Emblem an der Haltekante
    }

    /** Dunkler Schlossplättchen-Sockel mit Messingschloss - an der Ecke der Zelle. */
    public static void drawBadge(class_332 g, int x, int y) {
        // Two overlapping rectangles give a 10×11 plate without its four corner pixels; the brass
        // face is an 8×9 inset.
        g.method_25294(x + 1, y, x + 9, y + 11, 0xFF2A1602);  // Plättchen (dunkelbraun)
        g.method_25294(x, y + 1, x + 10, y + 10, 0xFF2A1602);
        g.method_73198(x + 1, y + 1, 8, 9, 0xFFB8741A);
        drawLock(g, x + 2, y + 2);
    }

    /** Kleines Messingschloss 6x7 mit Bügel. */
    public static void drawLock(class_332 g, int x, int y) {
        int br = 0xFFF2F2F7;                                        // Bügel (Licht)
        g.method_25294(x + 2, y, x + 4, y + 1, br);
        g.method_25294(x + 1, y + 1, x + 2, y + 3, br);
        g.method_25294(x + 4, y + 1, x + 5, y + 3, br);
        g.method_25296(x, y + 3, x + 6, y + 7, 0xFFFFC34D, 0xFFE08A1E); // Körper Messing
        g.method_25294(x, y + 3, x + 6, y + 4, 0xFFFFE6A8);                 // Glanzkante
        g.method_25294(x + 2, y + 4, x + 4, y + 5, 0xFF4A2A00);             // Schlüsselloch
        g.method_25294(x + 2, y + 5, x + 3, y + 6, 0xFF4A2A00);
    }

    /** Gesperrte Zelle zeichnen: auf Wunsch mit Hintergrund, immer mit Rahmen. */
    public static void paintSlot(class_332 g, int sx, int sy, boolean full) {
        if (full) {
            paintBackground(g, sx, sy);
        }
        paintFrame(g, sx, sy);
    }

    // ---- Item-Markierung ----

    /** Ist genau dieser Slot markierte Drop-Sperre (Inventar-Hauptteil)? */
    public static boolean marked(class_1735 s) {
        // Only player-inventory slots below index 36 can count as marked; all others give false.
        return s.field_7871 instanceof class_1661 && s.method_34266() < 36
                && slotMarked(s.method_34266());
    }

    public static synchronized void toggle(class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        String id = ItemIds.of(stack.method_7909());
        // Marking goes by the item id from ItemIds, so every stack of that item is affected
        // whatever its count.
        boolean on = !items().contains(id);
        if (on) items().add(id); else items().remove(id);
        save();
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    (on ? "🔒 " : "🔓 ") + stack.method_7964().getString()
                            + (on ? I18n.t(" – Dropsperre an") : I18n.t(" – Dropsperre aus")))
                    .method_54663(on ? 0xFFB547 : 0x8E9099), true);
        }
    }

    /** true, solange die Freigabe-Taste gehalten wird - dann greift die Dropsperre nicht. */
    public static boolean released() {
        var rk = releaseKey;
        if (rk == null || rk.method_1415()) return false;
        class_310 mc = class_310.method_1551();
        class_3675.class_306 k = KeyBindingHelper.getBoundKeyOf(rk);
        // Bindings of a type other than field_1668 use the binding's own state; the rest are
        // polled on the window by key code.
        if (k.method_1442() != class_3675.class_307.field_1668)
            return rk.method_1434();
        return class_3675.method_15987(mc.method_22683(), k.method_1444());
    }

    private static class_304 releaseKey;

    public static synchronized Set<String> items() {
        load();
        return items;
    }

    public static boolean locked(class_1799 stack) {
        // Does not consult the mod switch; false only for null or empty stacks, while the release
        // key is held, or for unmarked ids.
        return stack != null && !stack.method_7960() && !released()
                && items().contains(ItemIds.of(stack.method_7909()));
    }


    public static synchronized void add(class_1799 stack) {
        if (stack.method_7960()) return;
        items().add(ItemIds.of(stack.method_7909()));
        save();
    }

    /** Alle Stacks sperren; liefert die Zahl neu gesperrter Items. */
    public static synchronized int addAll(Iterable<class_1799> stacks) {
        int n = 0;
        for (class_1799 st : stacks) {
            if (st.method_7960()) continue;
            // Set.add is false for ids already present, so only new ids count: stone, stone, dirt
            // with stone marked gives 1, and 0 writes nothing.
            if (items().add(ItemIds.of(st.method_7909()))) n++;
        }
        if (n > 0) save();
        return n;
    }

    public static synchronized void remove(String id) {
        items().remove(id);
        save();
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        try {
            if (!Files.exists(FILE)) return;
            Set<String> saved = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashSet<String>>() {}.getType());
            if (saved != null) items = saved;
        } catch (Exception e) {
            LOGGER.warn("Dropsperre: {} nicht lesbar: {}", FILE, e.toString());
        }
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // The LinkedHashSet keeps the file in insertion order.
            Files.writeString(FILE, GSON.toJson(items), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Dropsperre: speichern fehlgeschlagen: {}", e.toString());
        }
    }
}
