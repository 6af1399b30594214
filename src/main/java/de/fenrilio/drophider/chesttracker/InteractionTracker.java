package de.fenrilio.drophider.chesttracker;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_2338;
import net.minecraft.class_3965;

/**
 * Merkt sich den zuletzt per Rechtsklick angeklickten Block. Nur Klicks, die
 * höchstens 3 s alt sind, werden herangezogen.
 */
public final class InteractionTracker {

    private static final long WINDOW_MS = 3000;

    private static volatile class_2338 lastPos;
    private static volatile long lastTime;

    private static volatile class_2338 anyPos;
    private static volatile long anyTime;

    private InteractionTracker() {}

    public static void onRightClickBlock(class_3965 hitResult) {
        // Jeder Klick wird gemerkt, unabhaengig vom Modul
        anyPos = hitResult.method_17777().method_10062();
        anyTime = System.currentTimeMillis();

        // Fuer den Tracker nur bei aktivem Modul
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHEST_TRACKER)) {
            return;
        }
        lastPos = hitResult.method_17777().method_10062();
        lastTime = System.currentTimeMillis();
    }

    /**
     * Verbraucht den zuletzt interaktierten Block, falls er noch frisch ist.
     * Liefert {@code null}, wenn kein frischer Klick vorliegt.
     */
    public static class_2338 consumeRecent() {
        class_2338 pos = lastPos;
        // A click older than WINDOW_MS yields null, so a click 3001 ms ago returns null. The stale
        // lastPos itself is kept.
        if (pos == null || System.currentTimeMillis() - lastTime > WINDOW_MS) {
            return null;
        }
        // Only lastPos is cleared. A second call returns null until the next click, and peekAny is
        // unaffected.
        lastPos = null;
        return pos;
    }

    /** Wie {@link #consumeRecent()}, verbraucht nichts. */
    public static class_2338 peekRecent() {
        class_2338 pos = lastPos;
        if (pos == null || System.currentTimeMillis() - lastTime > WINDOW_MS) {
            return null;
        }
        return pos;
    }

    /**
     * Koordinate des zuletzt angeklickten Blocks, auch bei inaktivem Modul,
     * wenn frisch; sonst {@code null}. Verbraucht nichts.
     */
    public static class_2338 peekAny() {
        class_2338 pos = anyPos;
        if (pos == null || System.currentTimeMillis() - anyTime > WINDOW_MS) {
            return null;
        }
        return pos;
    }
}
