package de.fenrilio.drophider.build;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Ein Reflection-Block für ALLES, was DropHider von Litematica braucht: die geladene Schematic-Welt,
 * das "Anvisieren" der Schematic (Items kommen aus der Schematic), den sichtbaren Schicht-Bereich und
 * ob Litematicas Easy-Place aktiv ist. Litematica wird nirgends kompilatorisch referenziert — das Mod
 * läuft genauso ohne es, die Helper fallen dann auf "aus / null / sichtbar" zurück. Jede Reflection
 * ist getrennt cachend und grenzt zugleich ihre Fehler ein, damit eine unbekannte Litematica-Version
 * nicht das Spiel wirft.
 */
final class Litematica {
    private Litematica() {}

    /**
     * Checked once at class load; without Litematica no Class.forName is ever attempted.
     */
    private static final boolean LOADED = FabricLoader.getInstance().isModLoaded("litematica");

    // ── Schematic-Welt ───────────────────────────────────────────────────────────────────────────
    private static boolean resolved, broken; // Sperre für die Schematic-Welt (eigene Flags!)
    private static Method getWorld;          // SchematicWorldHandler.getSchematicWorld()
    private static Method getBool;           // getBooleanValue() der Easy-Place-Option
    private static Object easyPlaceCfg;      // Configs.Generic.EASY_PLACE_MODE

    /**
     * Runs the lookup only once. resolved is set before the try, so a failed lookup is not retried
     * on every call, and broken stays true for the rest of the session.
     */
    private static boolean resolve() {
        if (resolved) return !broken;
        resolved = true;
        try {
            getWorld = Class.forName("fi.dy.masa.litematica.world.SchematicWorldHandler").getMethod("getSchematicWorld");
            easyPlaceCfg = Class.forName("fi.dy.masa.litematica.config.Configs$Generic").getField("EASY_PLACE_MODE").get(null);
            // Looked up on the runtime class of the config object rather than on a named class.
            getBool = easyPlaceCfg.getClass().getMethod("getBooleanValue");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
        }
        return !broken;
    }

    /** Litematicas SchematicWorld (der Client-seitige Schematic-Mirror) oder null. */
    static class_1937 schematicWorld() {
        if (!loaded()) return null;
        try {
            Object w = getWorld.invoke(null);
            return (w instanceof class_1937 vw) ? vw : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Every helper gates on this. resolve() also looks up the Easy-Place option, so a failure
     * there disables the schematic world as well.
     */
    static boolean loaded() { return LOADED && resolve(); }

    // ── Schematic-Anvisieren (Item kommt aus der Schematic) ────────────────────────────────────
    // RayTraceUtils.getGenericTrace(world, entity, range, boolean, boolean, boolean) →
    // RayTraceWrapper { getHitType(): Enum, getBlockHitResult() }.
    // MaterialCache.getInstance().getRequiredBuildItemForState(state): ItemStack.
    private static boolean resolvedTrace, brokenTrace;
    private static Method genericTrace, hitType, blockHit, materialInstance, requiredItem;

    /**
     * Has its own flags, so a failed trace or material lookup leaves schematicWorld() and
     * easyPlace() working.
     */
    private static boolean resolveTrace() {
        if (resolvedTrace) return !brokenTrace;
        resolvedTrace = true;
        try {
            Class<?> ru = Class.forName("fi.dy.masa.litematica.util.RayTraceUtils");
            genericTrace = ru.getMethod("getGenericTrace", class_1937.class, class_1297.class, double.class,
                    boolean.class, boolean.class, boolean.class);
            Class<?> wrap = Class.forName("fi.dy.masa.litematica.util.RayTraceUtils$RayTraceWrapper");
            hitType = wrap.getMethod("getHitType");
            blockHit = wrap.getMethod("getBlockHitResult");
            Class<?> mc = Class.forName("fi.dy.masa.litematica.materials.MaterialCache");
            materialInstance = mc.getMethod("getInstance");
            requiredItem = mc.getMethod("getRequiredBuildItemForState", class_2680.class);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            brokenTrace = true;
        }
        return !brokenTrace;
    }

    /** Die anvisierte Position einer Schematic (nicht der echten Welt), sonst null. */
    static class_2338 schematicTarget(class_1937 world, class_1297 cam, double range) {
        if (!loaded() || !resolveTrace() || cam == null) return null;
        try {
            Object wrapper = genericTrace.invoke(null, world, cam, range, true, true, true);
            if (wrapper == null) return null;
            Object type = hitType.invoke(wrapper);
            // Only hits on the schematic count. The enum is compared by name, so no Litematica
            // type is needed at compile time.
            if (type == null || !"SCHEMATIC_BLOCK".equals(((Enum<?>) type).name())) return null;
            Object res = blockHit.invoke(wrapper);
            return (res instanceof class_3965 bhr) ? bhr.method_17777() : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** "Was ist hier gefordert?" — das Item, das für den gegebenen Schematic-Blockzustand nötig ist. */
    static class_1799 requiredItem(class_2680 state) {
        // Every failure path returns class_1799.field_8037, never null.
        if (!loaded() || !resolveTrace()) return class_1799.field_8037;
        try {
            Object cache = materialInstance.invoke(null);
            Object stack = requiredItem.invoke(cache, state);
            return (stack instanceof class_1799 is) ? is : class_1799.field_8037;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return class_1799.field_8037;
        }
    }

    /** Ob die Schematic-Anvisierung (Ziel=Schematic) überhaupt verfügbar ist. */
    static boolean traceAvailable() { return loaded() && resolveTrace(); }

    // ── Render-Layer-Bereich von Litematica ──────────────────────────────────────────────────────
    private static boolean resolvedLayer, brokenLayer;
    private static Method layerRange, withinRange;

    /** Liegt die Position innerhalb des von Litematica sichtbaren Schicht-Bereichs? (true, wenn aus/kaputt) */
    static boolean inLayerRange(class_2338 pos) {
        // The layer lookup is resolved lazily here with its own flags. Every failure path answers
        // true, so positions are not filtered out when the range cannot be read. A null range also
        // counts as in range.
        if (!loaded()) return true;
        if (!resolvedLayer) {
            resolvedLayer = true;
            try {
                Class<?> dm = Class.forName("fi.dy.masa.litematica.data.DataManager");
                layerRange = dm.getMethod("getRenderLayerRange");
                // Found on the declared return type of getRenderLayerRange, so that class is never
                // named.
                withinRange = layerRange.getReturnType().getMethod("isPositionWithinRange", class_2338.class);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                brokenLayer = true;
            }
        }
        if (brokenLayer) return true;
        try {
            Object r = layerRange.invoke(null);
            return r == null || java.lang.Boolean.TRUE.equals(withinRange.invoke(r, pos));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return true;
        }
    }

    /** Ob Litematicas Easy-Place an ist. */
    static boolean easyPlace() {
        if (!loaded()) return false;
        try {
            // Only a Boolean TRUE counts; any other return value or a failed call means off.
            return java.lang.Boolean.TRUE.equals(getBool.invoke(easyPlaceCfg));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
