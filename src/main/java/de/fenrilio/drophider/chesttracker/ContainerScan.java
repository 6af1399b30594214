/*
 * Builds a record of a container's non-empty stacks together with its position, dimension and
 * title. fromScreen gathers the screen's slots into a map by slot index, leaving out the player's
 * inventory, and hands that map to fromStacks. ContainerRecorder also calls fromStacks directly
 * with a saved snapshot. fromStacks gets the item id, a group key and encoded components for each
 * stack through ItemComponentCodec.
 */
package de.fenrilio.drophider.chesttracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * Momentaufnahme der Behälterinhalte nach dem Öffnen.
 */
public record ContainerScan(class_2338 pos, String dimension, String label, List<ContainerScan.ScannedItem> items) {

    /**
     * The slot is the menu slot index used as the map key. componentsSnbt is null when encoding
     * gives no result.
     */
    public record ScannedItem(int slot, String itemId, String groupKey, String displayName, int count,
                              String componentsSnbt) {
    }

    /** Die Behältermenge, alles ohne den Spielerteil. */
    public static ContainerScan fromScreen(class_465<?> screen, class_2338 pos, String dimension, String title) {
        // The insertion order kept by the LinkedHashMap makes items follow the menu's slot order.
        Map<Integer, class_1799> stacks = new LinkedHashMap<>();
        class_310 mc = class_310.method_1551();
        for (class_1735 slot : screen.method_17577().field_7761) {
            // Slots are skipped by identity with the player's inventory. Without a player, no slot
            // is skipped.
            if (mc.field_1724 != null && slot.field_7871 == mc.field_1724.method_31548()) {
                continue;
            }
            stacks.put(slot.field_7874, slot.method_7677());
        }
        return fromStacks(stacks, pos, dimension, title);
    }

    /** Wandelt Slot-Stacks in Einträge um; ohne Spieler oder Welt bleibt die Liste leer. */
    public static ContainerScan fromStacks(Map<Integer, class_1799> stacks, class_2338 pos, String dimension, String title) {
        class_310 client = class_310.method_1551();
        List<ScannedItem> items = new ArrayList<>();
        // Without a player or world, the record still carries pos, dimension and title, but its
        // item list is empty.
        if (client.field_1724 == null || client.field_1687 == null) {
            return new ContainerScan(pos, dimension, title, items);
        }
        for (Map.Entry<Integer, class_1799> e : stacks.entrySet()) {
            class_1799 stack = e.getValue();
            // Empty slots are skipped, so the slot numbers in items can have gaps.
            if (stack.method_7960()) {
                continue;
            }
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            if (id == null) {
                continue;
            }
            String itemId = id.toString();
            Optional<String> encoded = ItemComponentCodec.encode(stack, client.field_1687.method_30349());
            // The group key is built from the id, the stack and the encoding result, even when
            // that result is empty.
            String groupKey = ItemComponentCodec.groupKey(itemId, stack, encoded);
            items.add(new ScannedItem(e.getKey(), itemId, groupKey, stack.method_7964().getString(),
                    stack.method_7947(), encoded.orElse(null)));
        }
        return new ContainerScan(pos, dimension, title, items);
    }
}
