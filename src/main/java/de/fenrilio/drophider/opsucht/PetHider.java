package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;

/**
 * Hides pets: display entities and invisible armor stands that are not
 * riding a player and have moved away from where they were first seen.
 * Controlled by {@link DropHiderConfig#hidePets}.
 */
public final class PetHider {

    private PetHider() {}

    /** Distance an entity must move from its first seen position to count as a pet. */
    private static final double MOVE = 1.5;

    private static final java.util.Map<Integer, double[]> FIRST = new java.util.HashMap<>(); // id -> first pos
    private static final java.util.Set<Integer> PETS = new java.util.HashSet<>();
    private static Object level;

    public static boolean hide(net.minecraft.class_1297 e) {
        if (!DropHiderConfig.hidePets || !DropHiderConfig.modEnabled) return false;
        // only model carriers (display entities, invisible armor stands), not every entity
        boolean model = e instanceof net.minecraft.class_8113.class_8122
                || e instanceof net.minecraft.class_8113.class_8115
                || (e instanceof net.minecraft.class_1531 as && as.method_5767());
        if (!model) return false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Entity ids are only valid within one world, so all state is cleared when the world
        // object changes.
        if (mc.field_1687 != level) { level = mc.field_1687; FIRST.clear(); PETS.clear(); }
        int id = e.method_5628();
        // Once an entity is marked, it stays hidden until the world changes, even if it later
        // rides a player.
        if (PETS.contains(id)) return true;
        // riding a player -> never a pet
        net.minecraft.class_1297 root = e.method_5668();
        if (root instanceof net.minecraft.class_1657) return false;

        // unknown entity: remember its first position - it counts as a pet
        // once it moves away from that spot
        double[] f = FIRST.get(id);
        if (f == null) {
            // Clearing drops every first position, so all tracked entities start their observation
            // again.
            if (FIRST.size() > 20000) FIRST.clear(); // safety valve on huge areas
            FIRST.put(id, new double[]{e.method_23317(), e.method_23318(), e.method_23321()});
            return false; // first sighting: render normally
        }
        double dx = e.method_23317() - f[0], dy = e.method_23318() - f[1], dz = e.method_23321() - f[2];
        // Compared squared, so the limit is 2.25: a move of (1, 1, 1) gives 3 and marks the entity
        // as a pet.
        if (dx * dx + dy * dy + dz * dz > MOVE * MOVE) { PETS.add(id); return true; }
        return false;
    }
}
