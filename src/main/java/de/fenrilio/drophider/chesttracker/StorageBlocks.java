package de.fenrilio.drophider.chesttracker;

import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2480;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_3708;

/**
 * Erkennung erfassbarer Behälter; Doppeltruhen-Hälften werden auf eine gemeinsame Position zusammengeführt.
 */
public final class StorageBlocks {

    private StorageBlocks() {}

    /** Erfassbare Behälter-Blöcke: Truhen, Fässer, Shulker-Kisten, Endertruhen. */
    public static boolean isTrackable(class_2248 block) {
        // instanceof also accepts subclasses of these block classes.
        return block instanceof class_2281
                || block instanceof class_3708
                || block instanceof class_2480
                || block instanceof class_2336;
    }

    /** Menütitel von Trichtern, Werfern und Spendern (deutsch und englisch). */
    public static final List<String> TEMP_TITLES =
            List.of("Trichter", "Hopper", "Werfer", "Dropper", "Spender", "Dispenser");

    /** Kanonische Block-Position: bei Doppeltruhen wird die eine Hälfte auf die Position der anderen
     *  abgebildet, so teilen beide Hälften eine Position; sonst {@code pos} unverändert. */
    public static class_2338 canonicalPos(class_2338 pos, class_2680 state) {
        // Only states carrying the chest-type property are inspected; all others keep pos.
        if (state.method_26204() instanceof class_2281 && state.method_28498(class_2281.field_10770)) {
            class_2745 type = state.method_11654(class_2281.field_10770);
            // Only the half with this type is moved, one step in the direction derived from its
            // facing. The other half and single chests return pos as is.
            if (type == class_2745.field_12574) {
                class_2350 facing = state.method_11654(class_2281.field_10768);
                return pos.method_10093(facing.method_10170());
            }
        }
        return pos;
    }
}
