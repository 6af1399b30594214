package de.fenrilio.drophider.hand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.fenrilio.drophider.util.ItemIds;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;

/** Per-hand first-person transform ("Hand-Anpassung"): moves/scales the item
 *  in each hand. A transform applies either to every item (global profile)
 *  or just to one item, and the whole feature can be switched on/off without
 *  deleting it. Stored as JSON in the config directory. */
public final class HandTransform {

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("hand.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final class Transform {
        public float x, y, z;
        public float scale = 1f;

        public boolean isDefault() {
            // Exact float comparison works because the defaults and reset() write exactly 0 and 1,
            // and a rounded slider value of 0 is exact.
            return x == 0 && y == 0 && z == 0 && scale == 1f;
        }

        public void reset() {
            x = y = z = 0;
            scale = 1f;
        }
    }

    public static final class Profile {
        public boolean enabled = true;
        public Transform main = new Transform();
        public Transform off = new Transform();
        /** Transform of the empty arm for each hand, persisted per profile. */
        public Transform mainArm = new Transform();
        public Transform offArm = new Transform();

        /** Null-safe lookup for the arm transform of a given hand — a
         *  deserialized Profile may carry null for these fields. */
        Transform arm(boolean mainHand) {
            if (mainArm == null) mainArm = new Transform();
            if (offArm == null) offArm = new Transform();
            return mainHand ? mainArm : offArm;
        }
    }

    public static final class Data {
        /**
         * The feature starts off on a fresh install; moving any slider turns it on.
         */
        public boolean enabled = false;
        public Profile global = new Profile();
        /** item id → profile that overrides global while it's enabled */
        public Map<String, Profile> perItem = new LinkedHashMap<>();
    }

    private static Data data = new Data();
    public static Transform current;
    public static boolean currentRight;

    private HandTransform() {
    }

    public static Data data() {
        return data;
    }

    public static String id(class_1799 stack) {
        return ItemIds.of(stack.method_7909());
    }

    /** The transform for `stack` in the given hand: per-item overrides the
     *  global profile when that item's profile is enabled; null when the
     *  feature is off or the transform is at defaults. */
    public static Transform resolve(class_1799 stack, boolean mainHand) {
        if (!data.enabled) return null;
        Profile p = stack.method_7960() ? null : data.perItem.get(id(stack));
        // Only a per-item profile's enabled flag is read; the global profile applies whenever the
        // feature is on.
        if (p == null || !p.enabled) p = data.global;
        Transform t = mainHand ? p.main : p.off;
        // An all-default transform yields null, so callers treat it the same as the feature being
        // off.
        return t.isDefault() ? null : t;
    }

    /** Like {@link #resolve} but for the player's arm transform in an empty
     *  hand — only the global profile is used. Null when the feature is off
     *  or this hand's arm transform is at defaults. */
    public static Transform resolveArm(boolean mainHand) {
        if (!data.enabled) return null;
        Transform t = data.global.arm(mainHand);
        return t.isDefault() ? null : t;
    }

    /** The arm transform for a profile + hand (the {@link Profile#arm} slot
     *  the editor edits while its arm mode is on) — null-safe, same as the
     *  package-private {@code Profile#arm}. */
    public static Transform armOf(Profile p, boolean mainHand) {
        return p.arm(mainHand);
    }

    public static void load() {
        try {
            if (Files.exists(FILE)) {
                // An empty file parses to null, and any read or parse error is swallowed; either
                // way the current data stays in use.
                Data d = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), Data.class);
                if (d != null) data = d;
            }
        } catch (Exception ignored) {
        }
    }

    public static void save() {
        try {
            // The directory may not exist before the first save. Write errors are dropped, and the
            // in-memory data stays in effect.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }
}
