package de.fenrilio.drophider.chesttracker;

import de.fenrilio.drophider.DropHiderConfig;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

/**
 * Der gerade angezeigte Suchtreffer. Ein neuer Treffer ersetzt den alten. Nach einer
 * Leuchtphase <b>schrumpft</b> der Kasten und verschwindet danach.
 */
public final class ChestHighlight {

    /** Volle Leuchtdauer, bevor der Kasten schrumpft … */
    public static final long HOLD_MS = 15_000;
    /** … und die Dauer des Schrumpfens. Summe = Gesamtlebensdauer. */
    public static final long SHRINK_MS = 10_000;
    /**
     * Total lifetime after set(): 15,000 + 10,000 = 25,000 ms.
     */
    public static final long DURATION_MS = HOLD_MS + SHRINK_MS;

    /** Gesuchtes Item; mehrere Positionen können gleichzeitig leuchten. */
    private static volatile String itemId;
    private static volatile String displayName;
    private static volatile List<class_2338> positions = List.of();
    private static volatile String dimension;
    private static volatile long setAt;

    private ChestHighlight() {
    }

    public static void set(String itemId, String displayName, String dimension, List<class_2338> positions) {
        ChestHighlight.itemId = itemId;
        ChestHighlight.displayName = displayName;
        ChestHighlight.dimension = dimension;
        ChestHighlight.positions = positions;
        // The timer restarts on every set(), so a new hit replaces the old one with a fresh 25 s
        // lifetime.
        setAt = System.currentTimeMillis();
    }

    /** Entfernt einen einzelnen Treffer (bestätigt oder vergessen), der Rest leuchtet weiter. */
    public static void remove(class_2338 pos) {
        List<class_2338> now = positions;
        if (!now.contains(pos)) {
            return;
        }
        // This class never changes the current list in place. It swaps in an immutable copy
        // instead, so a list already handed out by positions() keeps its contents.
        List<class_2338> next = new java.util.ArrayList<>(now);
        next.remove(pos);
        positions = List.copyOf(next);
    }

    /**
     * Only itemId is needed to switch the highlight off. Name, dimension and timestamp stay behind
     * but are unused while itemId is null.
     */
    public static void clear() {
        itemId = null;
        positions = List.of();
    }

    public static boolean isActive() {
        // Ein ausgeschaltetes Modul leuchtet niemals.
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHEST_TRACKER)) {
            return false;
        }
        if (itemId == null) {
            return false;
        }
        // Expiry is lazy: the state is cleared the first time anyone polls after 25 s.
        if (System.currentTimeMillis() - setAt >= DURATION_MS) {
            clear();
            return false;
        }
        return true;
    }

    /** Stimmt die Id mit dem gesuchten Item überein und leuchtet der Treffer noch? */
    public static boolean matches(String itemId) {
        // A null argument throws only while a highlight is active.
        return isActive() && itemId.equals(ChestHighlight.itemId);
    }

    public static String displayName() {
        return displayName;
    }

    public static String dimension() {
        return dimension;
    }

    public static List<class_2338> positions() {
        return positions;
    }

    /**
     * Größenfaktor des Kastens: 1 während des Leuchtens, danach lineares Schrumpfen auf 0.
     */
    public static float scale() {
        if (!isActive()) {
            return 0f;
        }
        long elapsed = System.currentTimeMillis() - setAt;
        if (elapsed <= HOLD_MS) {
            return 1f;
        }
        // Example: elapsed 20,000 ms gives (20,000 − 15,000) / 10,000 = 0.5, so scale 0.5.
        float shrinkProgress = (elapsed - HOLD_MS) / (float) SHRINK_MS;
        // Clamps to 0 if time passes 25 s between the isActive check and this read.
        return Math.max(0f, 1f - shrinkProgress);
    }

    /**
     * Regenbogen: ein voller Farbdurchlauf alle zwei Sekunden.
     */
    public static int rainbowRgb() {
        // Example: a clock ending in 500 ms gives hue 0.25.
        float hue = (System.currentTimeMillis() % 2000L) / 2000f;
        return Color.HSBtoRGB(hue, 0.85f, 1f);
    }
}
