package de.fenrilio.drophider.kisten;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_2338;

/** Wegweiser to a chest: particle column toward the target, the chest frame
 *  and arrival detection ("Ziel erreicht."). One target at a time. */
public final class Waypoint {

    /**
     * All state is static, so only one target exists at a time; a new start() replaces the
     * previous target.
     */
    private static class_2338 target;
    private static String dim;
    private static String key;
    private static String name;
    private static int ticks;

    private Waypoint() {
    }

    /** Set a target (client-side). Config toggles decide whether the frame
     *  joins the chest frames and whether particles are spawned. */
    public static void start(String dimension, class_2338 pos, String itemKey,
            String itemName) {
        if (!DropHiderConfig.kistenWaypoint) return;
        target = pos;
        dim = dimension;
        // A null item key becomes "" and a null name becomes "Kiste", so frame() and the chat
        // message never see null.
        key = itemKey == null ? "" : itemKey;
        name = itemName == null ? "Kiste" : itemName;
        frame();
        Kisten.msg("Wegweiser: " + name + " \u2192 " + pos.method_10263() + " "
                + pos.method_10264() + " " + pos.method_10260() + " ("
                + Stock.dist(pos.method_10263(),
                        pos.method_10264(), pos.method_10260()) + " m)");
    }

    public static boolean active() {
        return target != null;
    }

    /** Stops the waypoint when the given position in the given dimension is
     *  the current target. */
    public static void arrivedAt(String d, class_2338 p) {
        // Position and dimension must both match, so the same coordinates in another dimension
        // leave the waypoint running.
        if (target != null && target.equals(p) && d.equals(dim)) stop();
    }

    public static void stop() {
        target = null;
        // Clears the chest highlight as well, whether or not frame() set it.
        de.fenrilio.drophider.chesttracker.ChestHighlight.clear();
    }

    /** Pushes the target into the chest frame when frames are enabled. */
    private static void frame() {
        if (DropHiderConfig.kistenFrame) {
            de.fenrilio.drophider.chesttracker.ChestHighlight.set(key, name, dim,
                    java.util.List.of(target));
        }
    }

    public static void tick(net.minecraft.class_310 mc) {
        if (target == null || mc.field_1724 == null || mc.field_1687 == null) return;
        if (!Kisten.dim().equals(dim)) return; // target is in another dimension
        net.minecraft.class_243 to = net.minecraft.class_243.method_24953(target);
        // Distance is measured from 1.1 blocks above the player's position.
        net.minecraft.class_243 from = mc.field_1724.method_73189().method_1031(0, 1.1, 0);
        double d = from.method_1022(to);
        // Within 2.5 blocks counts as arrival. It returns before the frame and particle steps.
        if (d < 2.5) {
            Kisten.msg("Ziel erreicht.");
            stop();
            return;
        }
        // Re-assert the frame if it was cleared meanwhile.
        if (DropHiderConfig.kistenFrame && !de.fenrilio.drophider.chesttracker.ChestHighlight
                .isActive()) frame();
        // ticks is never reset between targets. Even after int overflow, % 8 still reaches 0 once
        // every 8 ticks.
        if (DropHiderConfig.kistenParticles && ++ticks % 8 == 0) { // ~2.5×/s beam
            net.minecraft.class_243 dir = to.method_1020(from).method_1029();
            // The beam ends 1 block short of the target and is at most 24 blocks long; e.g. d = 10
            // gives len 9.
            double len = Math.min(d - 1, 24);
            // Shift the start each burst so the column appears to move.
            double phase = (ticks / 8 % 3) * 0.4;
            // Points are 1.2 blocks apart. Close to the target (len ≤ 1.8) a burst can spawn no
            // particles.
            for (double s = 1 + phase; s < len; s += 1.2) {
                net.minecraft.class_243 p = from.method_1019(dir.method_1021(s));
                mc.field_1687.method_8406(net.minecraft.class_2398.field_11207,
                        p.field_1352, p.field_1351, p.field_1350, 0, 0, 0);
            }
        }
    }
}
