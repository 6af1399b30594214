package de.fenrilio.drophider.chesttracker;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9209;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Item-Komponenten als SNBT (über den Item-Stack-Codec) und daraus abgeleitete Gruppenschlüssel.
 */
public final class ItemComponentCodec {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");

    private ItemComponentCodec() {}

    /** Der Stack als SNBT; empty, wenn die Serialisierung fehlschlägt. */
    public static Optional<String> encode(class_1799 stack, class_7225.class_7874 registries) {
        try {
            class_6903<class_2520> ops = registries.method_57093(class_2509.field_11560);
            // A codec error yields an empty result instead of an exception; both this and a thrown
            // exception end in Optional.empty().
            DataResult<class_2520> result = class_1799.field_24671.encodeStart(ops, stack);
            return result.result().map(class_2520::toString);
        } catch (RuntimeException e) {
            LOGGER.debug("Item-Komponenten konnten nicht serialisiert werden", e);
            return Optional.empty();
        }
    }

    /** Der in {@code snbt} gespeicherte Stack.
     *  Bei fehlendem/ungültigem SNBT: ein Stack aus dem unveränderten {@code fallbackItem}. */
    public static class_1799 decodeOrPlain(String snbt, class_1792 fallbackItem, class_7225.class_7874 registries) {
        // A null snbt skips parsing and goes straight to the plain fallback stack.
        if (snbt != null) {
            try {
                // A syntax error here and a codec error below both fall through to the fallback;
                // neither is rethrown.
                class_2520 tag = class_2522.method_67315(snbt);
                class_6903<class_2520> ops = registries.method_57093(class_2509.field_11560);
                Optional<class_1799> parsed = class_1799.field_24671.parse(ops, tag).result();
                if (parsed.isPresent()) {
                    return parsed.get();
                }
            } catch (RuntimeException | CommandSyntaxException e) {
                LOGGER.debug("Item-Komponenten konnten nicht gelesen werden, zeige Basis-Item", e);
            }
        }
        return new class_1799(fallbackItem);
    }

    /**
     * Gruppenschlüssel eines Stacks: Karten {@code "item_id#<map-id>"}, Stacks ohne geänderte Komponenten
     * nur {@code item_id}, sonst {@code "item_id@hash"} über das SNBT des Stacks (Anzahl 1).
     * Ohne Welt oder bei fehlgeschlagener Serialisierung wird der Hash der Komponenten-Änderungen genommen.
     * {@code encodedSnbt} wird nicht ausgewertet.
     */
    public static String groupKey(String itemId, class_1799 stack, Optional<String> encodedSnbt) {
        // The map id wins over everything else, so maps with the same id share a key whatever
        // their other components. For example, itemId "x" with map id 7 gives "x#7".
        class_9209 mapId = stack.method_58694(class_9334.field_49646);
        if (mapId != null) {
            return itemId + "#" + mapId.comp_2315();
        }
        if (stack.method_57380().method_57848()) {
            return itemId;
        }
        // The client's current level is null outside a world; then the component-change hash at
        // the end is used.
        class_638 level = class_310.method_1551().field_1687;
        if (level != null) {
            // The count is forced to 1 so stacks that differ only in size share a key. The
            // encode-and-hash step is the same as in groupKeyFromSnbt.
            Optional<String> snbt = encode(stack.method_46651(1), level.method_30349());
            if (snbt.isPresent()) {
                // The key holds the hex of String.hashCode. Hash 255 gives "x@ff", and a negative
                // hash gives eight hex digits, e.g. -1 gives "x@ffffffff".
                return itemId + "@" + Integer.toHexString(snbt.get().hashCode());
            }
        }
        return itemId + "@" + Integer.toHexString(stack.method_57380().hashCode());
    }

    /**
     * Wie {@link #groupKey(String, class_1799, Optional)} ohne bereits codiertes SNBT, aber mit
     * Cache je Stack-Objekt (WeakHashMap): das SNBT-Encoding läuft pro Stack höchstens einmal.
     */
    private static final Map<class_1799, String> KEY_CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static String cachedGroupKey(String itemId, class_1799 stack) {
        // Weak keys drop entries once the stack is no longer strongly referenced. The synchronized
        // wrapper guards the WeakHashMap, which is not thread-safe by itself.
        String cached = KEY_CACHE.get(stack);
        if (cached != null) {
            return cached;
        }
        // get and put are separate steps, so concurrent callers may both compute a key and the
        // later put wins. A cached key is returned unchanged even if the same stack object changes
        // afterwards.
        String key = groupKey(itemId, stack, Optional.empty());
        KEY_CACHE.put(stack, key);
        return key;
    }

    /**
     * Gruppenschlüssel allein aus Item-ID und SNBT (kein Stack nötig), im selben Schlüsselraum wie
     * {@link #groupKey}. {@code null}, wenn die Item-ID unbekannt ist oder der Stack nicht
     * serialisiert werden kann.
     */
    public static String groupKeyFromSnbt(String itemId, String snbt, class_7225.class_7874 registries) {
        // An id string that does not parse gives null here and ends in a null key, the same as an
        // unknown id.
        class_2960 id = class_2960.method_12829(itemId);
        class_1792 item = id == null ? null
                : class_7923.field_41178.method_10223(id).map(class_6880.class_6883::comp_349).orElse(null);
        if (item == null) {
            return null;
        }
        // Missing or unreadable SNBT falls back to the plain item, which then reaches the checks
        // below without its stored components.
        class_1799 stack = decodeOrPlain(snbt, item, registries);
        class_9209 mapId = stack.method_58694(class_9334.field_49646);
        if (mapId != null) {
            return itemId + "#" + mapId.comp_2315();
        }
        if (stack.method_57380().method_57848()) {
            return itemId; // Basis-Item ohne geänderte Komponenten
        }
        // When encoding fails this returns null, whereas groupKey falls back to a component hash.
        return encode(stack.method_46651(1), registries)
                .map(s -> itemId + "@" + Integer.toHexString(s.hashCode())).orElse(null);
    }
}
