package de.fenrilio.drophider.anim;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.util.ItemIds;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Per-item animations for the player's held item.
 *
 * Items animate on pull-out (swap to it), with a pull phase followed by a
 * settle phase. Per item the configured type (or RANDOM) is stored, together
 * with a flag whether the item's vanilla animation stays on. A held inspect key
 * blends in a showcase of the held item. Settings persist as JSON in the
 * config directory.
 */
public final class ItemAnimations {

    public enum Type {
        NONE(0, 0),
        RANDOM(0, 0),

        /**
         * Ticks are base values for each phase, stretched by the global duration in ticksOf. A
         * pull tick count of 0 makes a type unplayable.
         */
        KATANA(18, 10),
        BOOMERANG(30, 12),
        COMET(24, 12),
        PENDULUM(30, 10),
        SHOWCASE(40, 10),
        SALTO(18, 10),
        TORNADO(26, 12),
        HAMMER(22, 12),
        HOPS(24, 10),
        DRIFT(18, 10),
        SCREW(22, 10),

        MAGIC(30, 12),
        TOSS(44, 12),
        BLADEDANCE(48, 12),
        BACKDRAW(36, 12),
        CHARGE(46, 14);

        public final int pullTicks;
        public final int settleTicks;

        Type(int pullTicks, int settleTicks) {
            this.pullTicks = pullTicks;
            this.settleTicks = settleTicks;
        }

        /** False for types with no animation of their own (NONE, RANDOM) —
         * those must never be started. */
        public boolean playable() {
            return this.pullTicks > 0;
        }

        public String display() {
            String t;
            switch (this) {
                // The German text is what gets passed to I18n.t, so editing a string changes what
                // is looked up.
                case RANDOM: t = "Zufall"; break;
                case KATANA: t = "Katana"; break;            // klarer Name statt "Flip"
                case BOOMERANG: t = "Bumerang"; break;       // statt "Vortex"
                case COMET: t = "Komet"; break;              // statt "Primordium"
                case PENDULUM: t = "Pendel"; break;          // statt "Kuronami"
                case SHOWCASE: t = "Präsentieren"; break;
                case SALTO: t = "Salto"; break;
                case TORNADO: t = "Tornado"; break;
                case HAMMER: t = "Hammerschlag"; break;
                case HOPS: t = "Hüpfer"; break;
                case DRIFT: t = "Drift"; break;
                case SCREW: t = "Schraube"; break;
                case MAGIC: t = "Zauber"; break;
                case TOSS: t = "Wurf & Fang"; break;
                case BLADEDANCE: t = "Klingentanz"; break;
                case BACKDRAW: t = "Rückenzug"; break;
                case CHARGE: t = "Aufladen"; break;
                case NONE:
                default: t = "Keine"; break;
            }
            return I18n.t(t);
        }
    }

    public static final class Entry {
        /** True = the item's own vanilla animation plays. */
        public boolean vanilla = true;
        /** Type played on pull-out (or RANDOM). */
        public Type pullOut = Type.NONE;
        /** Types RANDOM never picks. */
        public Set<Type> excluded = EnumSet.noneOf(Type.class);
    }

    public static final class Data {
        public boolean enabled = true;
        /** Global speed multiplier for all item animations (0.5 fast – 3.0 slow). */
        public float duration = 1.6f;
        public Map<String, Entry> items = new LinkedHashMap<>();
    }

    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("multimod").resolve("animations.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Data data = new Data();
    private static Type playing = Type.NONE;
    private static boolean settle;
    private static int ticks;
    private static int lastSlot = -1;
    private static class_1799 lastHeld = class_1799.field_8037;
    private static class_304 inspectKey;
    private static float inspect;      // eased 0..1 showcase amount
    private static float inspectPrev;
    private static int inspectTicks;   // ticks since inspecting began

    private ItemAnimations() {}

    public static Data data() { return data; }

    public static String id(class_1799 stack) {
        return ItemIds.of(stack.method_7909());
    }

    public static Entry entry(class_1799 stack) {
        return stack.method_7960() ? null : data.items.get(id(stack));
    }

    public static void register() {
        load();
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("ItemAnimations", ItemAnimations::tick));
    }

    /** Starts the given animation right away; RANDOM picks a playable type. */
    public static void play(Type type) {
        // RANDOM here uses an empty Entry, so no exclusions apply. A non-playable type returns
        // without touching an animation already running.
        Type t = type == Type.RANDOM ? pick(new Entry()) : type;
        if (!t.playable()) return;
        playing = t;
        settle = false;
        ticks = 0;
    }

    /** Ticks for a phase at the current global speed (higher duration = slower). */
    private static int ticksOf(int base) {
        // Example: KATANA pull 18 × 1.6 = 28.8 rounds to 29 ticks, and settle 10 × 1.6 = 16. The
        // minimum of 1 keeps a phase from ever having zero length.
        float mul = data.duration <= 0 ? 1.6f : Math.max(0.5f, Math.min(3.0f, data.duration));
        return Math.max(1, Math.round(base * mul));
    }

    /** Ad-hoc: play the held item's configured animation right now. */
    public static void playHeld() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1755 != null || !data.enabled || !DropHiderConfig.modEnabled) return;
        class_1799 main = mc.field_1724.method_6047();
        if (main.method_7960()) return;
        Entry e = data.items.get(id(main));
        if (e == null) e = new Entry();
        // NONE and RANDOM fall back to a random playable type
        Type t = e.pullOut == Type.RANDOM || !e.pullOut.playable()
                ? pick(e) : e.pullOut;
        play(t);
    }

    public static boolean toggleEnabled() {
        data.enabled = !data.enabled;
        // Disabling stops the running animation at once and persists the flag.
        if (!data.enabled) playing = Type.NONE;
        save();
        return data.enabled;
    }

    private static Type pick(Entry e) {
        List<Type> pool = new ArrayList<>();
        for (Type t : Type.values()) {
            if (t.playable() && (e.excluded == null || !e.excluded.contains(t))) pool.add(t);
        }
        // never an empty animation: fall back to the full pool if the exclusions
        // leave nothing (e.g. every type excluded)
        if (pool.isEmpty()) {
            for (Type t : Type.values()) if (t.playable()) pool.add(t);
        }
        // The fallback guarantees a non-empty pool, so nextInt always gets a positive bound.
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /** Key that drives the inspect showcase while held. */
    public static void setInspectKey(class_304 key) { inspectKey = key; }

    /** Interpolated showcase amount this frame (eased 0..1). */
    public static float inspectBlend(float d) { return inspectPrev + (inspect - inspectPrev) * d; }
    /** Continuous inspect clock for idle sway/spin (ticks + partial). */
    public static float inspectTime(float d) { return inspectTicks + d; }

    private static void tick(class_310 mc) {
        // Showcase state machine (always runs)
        inspectPrev = inspect;
        boolean want = inspectKey != null && inspectKey.method_1434()
                && mc.field_1755 == null && mc.field_1724 != null
                && !mc.field_1724.method_6047().method_7960();
        // ~6 ticks in, 5 ticks out
        inspect = Math.max(0f, Math.min(1f, inspect + (want ? 0.16666667f : -0.20f)));
        // The inspect clock resets only once the blend is fully back at 0.
        if (inspect > 0f) inspectTicks++; else inspectTicks = 0;
        if (mc.field_1724 == null || !data.enabled || !DropHiderConfig.modEnabled) {
            playing = Type.NONE;
            return;
        }

        class_1799 main = mc.field_1724.method_6047();
        int slot = mc.field_1724.method_31548().method_67532();
        // a quick swap restarts the animation even when the slot is unchanged
        boolean switched = slot != lastSlot || !class_1799.method_7984(main, lastHeld);
        if (switched) {
            playing = Type.NONE;
            Entry e = entry(main);
            if (e != null && e.pullOut != Type.NONE) {
                playing = e.pullOut == Type.RANDOM ? pick(e) : e.pullOut;
                settle = false;
                ticks = 0;
            }
            // Stored on every switch, even without an entry, so the next tick compares against the
            // current stack.
            lastHeld = main.method_7972();
            lastSlot = slot;
        }

        if (playing == Type.NONE) return;
        ticks++;
        // Length is recomputed each tick, so a duration change applies mid-phase. If the new
        // length is already passed, the >= check ends the phase on this tick.
        int length = ticksOf(settle ? playing.settleTicks : playing.pullTicks);
        if (ticks >= length) {
            ticks = 0;
            // Pull hands over to settle with the counter reset. The end of settle stops the
            // animation.
            if (settle) playing = Type.NONE; else settle = true;
        }
    }

    /** Mixin query: skip transforms while inactive. */
    public static boolean active() { return playing != Type.NONE; }
    public static Type playing() { return playing; }
    public static boolean settling() { return settle; }

    /** Linear 0..1 progress across the current phase (pull or settle). */
    public static float progress(float d) {
        // With nothing playing, the base is 0 and the max keeps the divisor at 1. The result is
        // clamped to at most 1.
        int length = Math.max(1, ticksOf(settle ? playing.settleTicks : playing.pullTicks));
        return Math.min(1f, (ticks + d) / length);
    }

    /** True when the stack's vanilla animation is switched off (and the mod is on). */
    public static boolean vanillaOff(class_1799 stack) {
        if (!data.enabled || !DropHiderConfig.modEnabled) return false;
        Entry e = entry(stack);
        return e != null && !e.vanilla;
    }

    // ---------- persistence ----------

    public static void load() {
        try {
            if (Files.exists(FILE)) {
                // Older type names are rewritten before parsing. This matches any JSON string
                // exactly equal to one of them, so existing files keep their choices.
                String json = Files.readString(FILE, StandardCharsets.UTF_8)
                        .replace("\"FLIP\"", "\"KATANA\"")
                        .replace("\"VORTEX\"", "\"BOOMERANG\"")
                        .replace("\"PRIMORDIUM\"", "\"COMET\"")
                        .replace("\"KURONAMI\"", "\"PENDULUM\"")
                        .replace("\"SPIN\"", "\"SHOWCASE\"");
                Data d = GSON.fromJson(json, Data.class);
                // A file parsing to null leaves the current settings untouched. Nulls inside the
                // entries are replaced with defaults so later code need not null-check them.
                if (d != null) {
                    if (d.items == null) d.items = new LinkedHashMap<>();
                    for (Entry e : d.items.values()) {
                        if (e.excluded == null) e.excluded = EnumSet.noneOf(Type.class);
                        if (e.pullOut == null) e.pullOut = Type.NONE;
                    }
                    data = d;
                }
            }
        } catch (Exception ignored) {}
    }

    public static void save() {
        try {
            // The directory is created first so the first save works. A failed write is ignored,
            // and the in-memory settings stay in effect.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }
}
