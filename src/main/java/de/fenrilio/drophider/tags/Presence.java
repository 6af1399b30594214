package de.fenrilio.drophider.tags;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

/**
 * Tracks which players are running MULTIMOD, and whether the local player
 * has been verified.
 */
public final class Presence {
    /**
     * This is a concurrent key set, so adds, removes and lookups need no outside lock.
     */
    private static final Set<UUID> USERS = ConcurrentHashMap.newKeySet();
    private static final class_11719 FONT = new class_11719.class_11721(
            class_2960.method_60655("drophider", "mm"));
    private static volatile boolean selfVerified;

    private Presence() {}

    public static void here(UUID u) { USERS.add(u); }
    public static void gone(UUID u) { USERS.remove(u); }
    /**
     * Clearing also drops the local player's verification.
     */
    public static void clear() { USERS.clear(); selfVerified = false; }
    /** Sets whether the local player has been verified. */
    public static void self(boolean on) { selfVerified = on; }

    public static boolean has(UUID u, boolean isSelf) {
        // Both config flags must be on, or no one is shown.
        if (!DropHiderConfig.modEnabled || !DropHiderConfig.mmBadge) return false;
        // The local player depends only on self(), never on USERS.
        return isSelf ? selfVerified : USERS.contains(u);
    }

    /** The emblem glyph in its own font, white. */
    public static class_2561 logo() {
        // Drawn in font "drophider:mm" at 0xFFFFFF.
        return class_2561.method_43470("\ue100").method_27696(
                class_2583.field_24360.method_27704(FONT).method_36139(0xFFFFFF));
    }

    /** Prefix a name with the emblem (with a separating space). */
    public static class_2561 decorate(class_2561 name) {
        // Order: emblem, space, then the name.
        class_5250 c = class_2561.method_43473().method_10852(logo()).method_10852(class_2561.method_43470(" "));
        return c.method_10852(name);
    }
}
