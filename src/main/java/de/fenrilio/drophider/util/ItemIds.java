/*
 * Looks up each item's id string on first request and returns it from a concurrent map afterwards,
 * so several threads can call it.
 */
package de.fenrilio.drophider.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_7923;

/** Zwischengespeicherte Registry-IDs von Items. */
public final class ItemIds {
    private static final Map<class_1792, String> IDS = new ConcurrentHashMap<>();

    private ItemIds() {}

    public static String of(class_1792 item) {
        return IDS.computeIfAbsent(item, i -> class_7923.field_41178.method_10221(i).toString());
    }
}
