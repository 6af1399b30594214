/*
 * Draws a thick outline around each remembered container that is empty, using data loaded in the
 * background from ChestTrackerManager. `tick` runs a full pass on every twentieth call. In that
 * pass it asks for fresh container statistics when needed, filters them for the current world and
 * dimension, and publishes the boxes as an immutable `outlines` list. `render` reads that list
 * once per frame and draws twelve thin edge beams for each box within 64 blocks of the camera. The
 * async callback writes the `stats*` fields.
 */
package de.fenrilio.drophider.chesttracker;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.storage.WorldKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_12249;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2745;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_9848;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Markiert bekannte, leere Behälter mit einer roten Kantenumrandung.
 *
 * Ein Behälter wird markiert, wenn er in der aktuellen Dimension liegt, sein
 * Chunk geladen ist, dort noch ein trackbarer Block steht, er keine Items
 * enthält und (falls Ablauf aktiv) innerhalb der eingestellten Minuten
 * zuletzt gesehen wurde. Die Liste aktualisiert sich alle 20 Ticks; die
 * Kanten werden jeden Frame neu gezeichnet.
 */
public final class EmptyContainerMarkers {

    /**
     * With 20, the filter pass runs when `ticks` reaches 20, 40, 60 and so on, because of the
     * pre-increment at the top of `tick`.
     */
    private static final int REFRESH_TICKS = 20;
    /**
     * Used only to log containers that are dropped through `shouldForget`.
     */
    private static final Logger LOGGER_FORGET = LoggerFactory.getLogger("multimod");
    /**
     * Each edge beam is 2 × 0.04 = 0.08 thick and lies entirely outside the block faces (see
     * `drawBorder`).
     */
    private static final float EDGE = 0.04F; // halbe Kantendicke
    /**
     * Packed once and given to every vertex, so all faces share the same solid colour.
     */
    private static final int COLOR = class_9848.method_61324(0xFF, 0xFF, 0x28, 0x28);

    private static int ticks;
    /**
     * Keyed by container id. The callback replaces it with a new `LinkedHashMap`, so the `remove`
     * in `tick` never alters the map the manager passed in.
     */
    private static Map<Long, ChestTrackerManager.ContainerInfo> stats = Map.of();
    // Welt, für die #stats gilt
    private static String statsKey = "";
    /**
     * Time of the last completed load, which the 5 s staleness check uses.
     */
    private static long statsAt;
    /**
     * Blocks overlapping requests. Only the load callback clears it, so no second load starts
     * while one is outstanding.
     */
    private static boolean statsLoading;
    /**
     * Starts true so the first eligible pass triggers a load. It is `volatile` so a write by
     * `invalidate` from another thread is seen.
     */
    private static volatile boolean statsDirty = true;

    /**
     * Erzwingt ein Neuladen der Statistik beim nächsten Refresh.
     */
    public static void invalidate() {
        // The load starts on the next filter pass even if the stats are under 5 s old, unless a
        // load is already in flight.
        statsDirty = true;
    }

    /**
     * Always replaced by a whole new immutable list and never mutated, so `render` can read one
     * consistent snapshot without locking.
     */
    private static volatile List<Outline> outlines = List.of();

    /** Welt-Koordinaten des Kastens (Doppeltruhen umfassen beide Hälften). */
    private record Outline(class_2338 min, class_2338 max) {}

    private EmptyContainerMarkers() {}

    public static void tick(class_310 client) {
        if (++ticks % REFRESH_TICKS != 0) {
            return;
        }
        // The world is reported to the manager even when the markers are off.
        if (client.field_1687 != null) {
            // Aktuelle Welt beim Manager vermerken
            ChestTrackerManager.noteWorld(client);
        }
        // Nur solange die Marker per Config an sind und das Modul aktiv ist
        if (client.field_1687 == null || !DropHiderConfig.emptyMarkers
                || !DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHEST_TRACKER)) {
            // Clearing the list makes `render` return at once on later frames.
            outlines = List.of();
            return;
        }
        String dimension = client.field_1687.method_27983().method_29177().toString();
        String worldKey = WorldKey.current(client).key();
        // For example, 5 minutes gives 5 × 60,000 = 300,000 ms. With expiry off, `Long.MAX_VALUE`
        // means the age test never excludes an entry.
        long maxAge = DropHiderConfig.emptyMarkersExpire
                ? (long) DropHiderConfig.emptyMarkersMinutes * 60_000L : Long.MAX_VALUE;
        long now = System.currentTimeMillis();

        List<Outline> found = new ArrayList<>();
        // Statistik asynchron nachladen, wenn markiert, für eine andere Welt
        // oder älter als 5 s
        if (!statsLoading && (statsDirty
                || !worldKey.equals(statsKey) || now - statsAt > 5_000L)) {
            statsLoading = true;
            statsDirty = false;
            // The key is captured at request time, so a load that finishes after a world change
            // carries the old key and is rejected at the check below.
            final String forKey = worldKey;
            ChestTrackerManager.containerStatsAsync(client, map -> {
                // Copied into a mutable map so entries can be removed later during the pass.
                stats = new LinkedHashMap<>(map);
                statsKey = forKey;
                statsAt = System.currentTimeMillis();
                statsLoading = false;
            });
        }
        // Ohne Daten fuer DIESE Welt nichts markieren
        if (!worldKey.equals(statsKey)) {
            outlines = List.of();
            return;
        }
        // Iterates over a snapshot, so `stats.remove` inside the loop cannot disturb iteration.
        for (ChestTrackerManager.ContainerInfo info : List.copyOf(stats.values())) {
            if (!dimension.equals(info.dimension())) {
                continue;
            }
            // Nur Behälter in geladenen Chunks
            class_2338 pos = new class_2338(info.x(), info.y(), info.z());
            // Blocks in unloaded chunks cannot be inspected, so such entries are skipped and not
            // forgotten.
            if (!ChestTrackerManager.chunkLoaded(client, pos)) {
                continue;
            }
            // The block state is read live. A container that was broken shows up as `present ==
            // false`.
            boolean present = StorageBlocks.isTrackable(
                    client.field_1687.method_8320(pos).method_26204());
            // Eintraege, die laut Manager vergessen werden sollen, sofort entfernen
            if (ChestTrackerManager.shouldForget(client, worldKey, dimension, pos, present)) {
                LOGGER_FORGET.info("Kistentracker: vergesse {} bei {} ({}), dort steht jetzt {}",
                        info.label(), pos, worldKey,
                        class_7923.field_41175
                                .method_10221(client.field_1687.method_8320(pos).method_26204()));
                // The entry is removed from the manager and from the local map, so it disappears
                // before the next load.
                ChestTrackerManager.forgetContainer(client, info);
                stats.remove(info.id()); // sofort ausblenden
                continue;
            }
            // A box is kept only if the block still stands, holds zero items, and was seen within
            // `maxAge`.
            if (!present || info.itemCount() != 0
                    || now - lastSeenMillis(info.lastSeen()) > maxAge) {
                continue;
            }
            found.add(outlineOf(client, pos));
        }
        outlines = List.copyOf(found);
    }

    /** lastSeen kann in Sekunden oder in Millisekunden vorliegen. */
    private static long lastSeenMillis(long seen) {
        // Values below 1e11 are taken as seconds. For example, 50,000 becomes 50,000,000 ms, while
        // millisecond values pass through unchanged.
        return seen < 100_000_000_000L ? seen * 1000L : seen;
    }

    /** Kastenkoordinaten; Doppeltruhen liegen als Block-Paar vor. */
    private static Outline outlineOf(class_310 client, class_2338 pos) {
        // The state is read again here, not taken from the loop, so the box matches the block as
        // it is now.
        class_2680 state = client.field_1687.method_8320(pos);
        if (state.method_26204() instanceof class_2281
                && state.method_28498(class_2741.field_12506)
                && state.method_11654(class_2741.field_12506) != class_2745.field_12569) {
            // When the `class_2281` state has `field_12506` and its value is not `field_12569`,
            // the neighbour in the direction `method_9758` returns is the other half. The box then
            // spans both blocks.
            class_2338 other = pos.method_10093(class_2281.method_9758(state));
            return new Outline(minOf(pos, other), maxOf(pos, other));
        }
        return new Outline(pos, pos);
    }

    /**
     * Works per axis, so the order of the halves does not matter. For example, (5,64,3) and
     * (4,64,3) give min (4,64,3).
     */
    private static class_2338 minOf(class_2338 a, class_2338 b) {
        return new class_2338(Math.min(a.method_10263(), b.method_10263()),
                Math.min(a.method_10264(), b.method_10264()),
                Math.min(a.method_10260(), b.method_10260()));
    }

    /**
     * Counterpart to `minOf`. With the example above it gives max (5,64,3).
     */
    private static class_2338 maxOf(class_2338 a, class_2338 b) {
        return new class_2338(Math.max(a.method_10263(), b.method_10263()),
                Math.max(a.method_10264(), b.method_10264()),
                Math.max(a.method_10260(), b.method_10260()));
    }

    public static void render(class_4184 camera) {
        List<Outline> list = outlines;
        if (list.isEmpty()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // All translations are made relative to this position, so vertex coordinates stay small
        // near the camera.
        class_243 camPos = camera.method_71156();

        // A new pose is built each frame, holding only the camera's two rotation angles. The yaw
        // is offset by 180°.
        class_4587 pose = new class_4587();
        // View-Rotation der Kamera — die Kanten bleiben damit weltfest
        pose.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
        pose.method_22907(class_7833.field_40716.rotationDegrees(camera.method_19330() - 180.0F));

        class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        class_4588 consumer = bufferSource.method_73477(class_12249.method_76023());
        for (Outline outline : list) {
            // Nur Behälter innerhalb von 64 Blöcken zeichnen
            double dx = outline.min().method_10263() + 0.5 - camPos.field_1352;
            double dy = outline.min().method_10264() + 0.5 - camPos.field_1351;
            double dz = outline.min().method_10260() + 0.5 - camPos.field_1350;
            if (dx * dx + dy * dy + dz * dz > 64.0 * 64.0) {
                continue;
            }
            drawBorder(camPos, outline, consumer, pose);
        }
        // Every box is queued into one consumer and flushed once at the end.
        bufferSource.method_22994(class_12249.method_76023());
    }

    /**
     * Alle 12 Kanten des Block-Kastens als dünne Quader, die leicht über den
     * Block hinausragen.
     */
    private static void drawBorder(class_243 camPos, Outline outline, class_4588 consumer,
                                   class_4587 pose) {
        class_2338 min = outline.min();
        // For a double chest along x, sx = 2, so `bx` = 2.04 and `a` = -0.04 span both halves plus
        // the overhang.
        float sx = outline.max().method_10263() - min.method_10263() + 1;
        float sy = outline.max().method_10264() - min.method_10264() + 1;
        float sz = outline.max().method_10260() - min.method_10260() + 1;
        float a = -EDGE, bx = sx + EDGE, by = sy + EDGE, bz = sz + EDGE;

        // The pose is shared across outlines. The push and pop keep this translation from adding
        // up into the next box.
        pose.method_22903();
        pose.method_22904(min.method_10263() - camPos.field_1352,
                min.method_10264() - camPos.field_1351,
                min.method_10260() - camPos.field_1350);
        Matrix4f matrix = pose.method_23760().method_23761();
        float e = EDGE;
        // The four beams parallel to x, at each combination of bottom/top and near/far z. The next
        // two loops add the y and z beams, for 12 edges in total.
        for (float y : new float[]{a, by}) {
            for (float z : new float[]{a, bz}) {
                drawBox(consumer, matrix, a, y - e, z - e, bx, y + e, z + e);
            }
        }
        for (float x : new float[]{a, bx}) {
            for (float z : new float[]{a, bz}) {
                drawBox(consumer, matrix, x - e, a, z - e, x + e, by, z + e);
            }
        }
        for (float x : new float[]{a, bx}) {
            for (float y : new float[]{a, by}) {
                drawBox(consumer, matrix, x - e, y - e, a, x + e, y + e, bz);
            }
        }
        pose.method_22909();
    }

    /** Flat-schattierter Kantenträger — alle Flächen mit derselben Vollfarbe. */
    private static void drawBox(class_4588 buffer, Matrix4f matrix,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2) {
        // Unten, oben
        quad(buffer, matrix, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2);
        // Each face is given as four corners in order around its outline.
        quad(buffer, matrix, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1);
        // Vorne, hinten
        quad(buffer, matrix, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1);
        quad(buffer, matrix, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2);
        // Links, rechts
        quad(buffer, matrix, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1);
        quad(buffer, matrix, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2);
    }

    /**
     * Each vertex gets only a position and the shared colour.
     */
    private static void quad(class_4588 buffer, Matrix4f matrix,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4) {
        buffer.method_22918(matrix, x1, y1, z1).method_39415(COLOR);
        buffer.method_22918(matrix, x2, y2, z2).method_39415(COLOR);
        buffer.method_22918(matrix, x3, y3, z3).method_39415(COLOR);
        buffer.method_22918(matrix, x4, y4, z4).method_39415(COLOR);
    }
}
