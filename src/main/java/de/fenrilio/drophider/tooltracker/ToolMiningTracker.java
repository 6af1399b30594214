/*
 * Counts block breaks and weapon kills per tool key, on the client side only. A break event counts
 * the broken block once and then starts a short watch over the cube around it. Using a tool on a
 * block starts the same watch. The end-of-tick handler counts any watched position that has become
 * empty and removes windows that run out. An attack records a single pending kill, which the tick
 * confirms once the entity reports it is no longer alive, or drops after three seconds. The
 * counted, watched and pending-kill fields are static state shared by every handler and the tick,
 * and each call to initialize registers another set of handlers.
 */
package de.fenrilio.drophider.tooltracker;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.perf.Perf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Zaehlt Blockbrueche und Mob-Kills getrennt pro Werkzeug (ItemStack-Key).
 * Alles nur clientseitig (ClientPlayerBlockBreakEvents, UseBlockCallback + AttackEntityCallback).
 */
public final class ToolMiningTracker {

    private ToolMiningTracker() {}

    /** Radius des beobachteten Wuerfels um einen getroffenen Block. */
    private static final int AREA_RADIUS = 3;

    /** Ticks, in denen ein Block der Umgebung als moeglicher Zweitbruch zaehlt. */
    private static final int AREA_TICKS = 12;

        /**
         * Maps a position to the millisecond time it was last counted. The break event and the
         * area tick both check it, so a block reaches the stats at most once per two seconds per
         * position.
         */
        private static final Map<class_2338, Long> counted = new HashMap<>();
        /**
         * How long a hit stays pending while the tick waits for the entity to stop being alive.
         */
        private static final long KILL_WINDOW_MS = 3000L;

    /**
     * One position being watched: its state when the window opened, the tool that gets credit, and
     * the number of ticks left.
     */
    private static final class Watched {
        /**
         * The block id is read from this earlier state when the position turns empty, because by
         * then the world no longer shows the block.
         */
        final class_2680 before;
        String toolKey;
        String toolLabel;
        int ticksLeft;

        Watched(class_2680 before, String toolKey, String toolLabel) {
            this.before = before;
            this.toolKey = toolKey;
            this.toolLabel = toolLabel;
            this.ticksLeft = AREA_TICKS;
        }
    }

    /** Position -> Beobachtungsfenster. */
    private static final Map<class_2338, Watched> watched = new HashMap<>();

        /**
         * -1 means there is no pending kill. A new attack overwrites all five fields, so only the
         * latest target is tracked.
         */
        private static int pendingKillEntityId = -1;
        private static String pendingKillToolKey;
        private static String pendingKillToolLabel;
        private static String pendingKillMobId;
        private static long pendingKillExpiry;

    public static void initialize() {
        // The key migration runs before any handler of this class is registered.
        ToolStatsManager.migrateKeys();
        ClientPlayerBlockBreakEvents.AFTER.register((level, player, pos, state) -> {
            if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.TOOL_STATS)) {
                return;
            }
            // The stack comes from method_6047, not from the event's hand, and an empty stack or
            // one that is not a mining tool is ignored.
            class_1799 stack = player.method_6047();
            if (stack.method_7960() || !ToolKind.isMiningTool(stack)) {
                return;
            }
                        class_2338 p = pos.method_10062();
                        // If the break event and the area tick both see the same block within two
                        // seconds, it is counted only once.
                        if (!markCounted(p)) return;
                        String toolKey = ToolKind.toolKeyFor(stack);
                        String toolLabel = stack.method_7964().getString();
                        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
                        ToolStatsManager.addBlock(toolKey, toolLabel, blockId.toString(), 1);
            // hitCenter is true because the broken block has just been counted. Watching it too
            // would try to count it a second time.
            startAreaWindow(class_310.method_1551(), p, toolKey, toolLabel, true);
        });

        // Every path returns class_1269.field_5811. The callback only opens a watch window and
        // never handles the use itself.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.TOOL_STATS)) {
                return class_1269.field_5811;
            }
            if (!level.method_8608()) {
                return class_1269.field_5811;
            }
            class_310 client = class_310.method_1551();
            // Only acts when the callback's player is the client's own field_1724 player.
            if (client.field_1724 != player) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            if (stack.method_7960() || !ToolKind.isMiningTool(stack)) {
                return class_1269.field_5811;
            }
            // hitCenter is false here, so the targeted block is watched as well and is counted if
            // it disappears within the window.
            startAreaWindow(client, hitResult.method_17777(), ToolKind.toolKeyFor(stack),
                    stack.method_7964().getString(), false);
            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.TOOL_STATS)) {
                return class_1269.field_5811;
            }
            if (!level.method_8608()) {
                return class_1269.field_5811;
            }
            if (class_310.method_1551().field_1724 != player) {
                return class_1269.field_5811;
            }
            // Only class_1309 targets can be checked later with method_5805, so any other entity
            // is skipped.
            if (!(entity instanceof class_1309)) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_6047();
            if (stack.method_7960() || !ToolKind.isWeapon(stack)) {
                return class_1269.field_5811;
            }
            pendingKillEntityId = entity.method_5628();
            pendingKillToolKey = ToolKind.toolKeyFor(stack);
            pendingKillToolLabel = stack.method_7964().getString();
            // The mob id is taken at hit time, because the entity may no longer be found once it
            // dies.
            pendingKillMobId = class_7923.field_41177.method_10221(entity.method_5864()).toString();
            pendingKillExpiry = System.currentTimeMillis() + KILL_WINDOW_MS;
            return class_1269.field_5811;
        });

        // The tick is wrapped by Perf.tick under the name "ToolMiningTracker".
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("ToolMiningTracker", ToolMiningTracker::tick));
    }

    /** true wenn die Position in den letzten 2s nicht schon gezaehlt wurde. */
    private static boolean markCounted(class_2338 pos) {
        // Old entries are pruned only once the map holds more than 512, and then only those older
        // than two seconds are removed.
        long now = System.currentTimeMillis();
        if (counted.size() > 512) {
            counted.values().removeIf(t -> now - t > 2000L);
        }
        Long last = counted.get(pos);
        // Example: a position counted at t=0 returns false at t=1500 and true at t=2500, and the
        // stamp then moves to 2500.
        if (last != null && now - last < 2000L) {
            return false;
        }
        counted.put(pos.method_10062(), now);
        return true;
    }

        /**
         * Beobachtet alle nicht leeren Bloecke im Wuerfel um origin fuer AREA_TICKS Ticks;
         * verschwindet einer davon, zaehlt er fuer das Werkzeug. Mit hitCenter bleibt
         * origin selbst aussen vor.
         */
        private static void startAreaWindow(class_310 client, class_2338 origin,
                        String toolKey, String toolLabel, boolean hitCenter) {
                if (client.field_1687 == null) {
                        return;
                }
                // m is reused for every position in the loop and changed on each step. With radius
                // 3 the cube is 7x7x7, which is 343 positions, or 342 when the center is skipped.
                class_2338.class_2339 m = new class_2338.class_2339();
                for (int dx = -AREA_RADIUS; dx <= AREA_RADIUS; dx++) {
                        for (int dy = -AREA_RADIUS; dy <= AREA_RADIUS; dy++) {
                                for (int dz = -AREA_RADIUS; dz <= AREA_RADIUS; dz++) {
                                        if (hitCenter && dx == 0 && dy == 0 && dz == 0) {
                                                continue;
                                        }
                                        m.method_10103(origin.method_10263() + dx, origin.method_10264() + dy,
                                                        origin.method_10260() + dz);
                                        // An existing window keeps its original before state. Only
                                        // its tool and remaining ticks are refreshed.
                                        Watched w = watched.get(m);
                                        if (w != null) {
                                                // Der neueste Treffer bestimmt das Werkzeug und
                                                // verlaengert das Fenster.
                                                w.ticksLeft = AREA_TICKS;
                                                w.toolKey = toolKey;
                                                w.toolLabel = toolLabel;
                                                continue;
                                        }
                                        class_2680 st = client.field_1687.method_8320(m);
                                        // Positions whose state reports method_26215 when the
                                        // window opens are not watched, since there is no block
                                        // there to disappear.
                                        if (!st.method_26215()) {
                                                watched.put(m.method_10062(), new Watched(st, toolKey, toolLabel));
                                        }
                                }
                        }
                }
        }

        private static void tick(class_310 client) {
                if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.TOOL_STATS)) {
                        return;
                }
                // Windows are checked first, then the pending kill. Both do nothing while the
                // module is inactive.
                tickAreaWindows(client);
                tickPendingKill(client);
        }

        private static void tickAreaWindows(class_310 client) {
                if (watched.isEmpty()) {
                        return;
                }
                // Without a world there is nothing to read, so all windows are dropped.
                if (client.field_1687 == null) {
                        // Ohne Welt gibt es nichts mehr zu beobachten.
                        watched.clear();
                        return;
                }
                Iterator<Map.Entry<class_2338, Watched>> it = watched.entrySet().iterator();
                while (it.hasNext()) {
                        Map.Entry<class_2338, Watched> e = it.next();
                        Watched w = e.getValue();
                        class_2680 now = client.field_1687.method_8320(e.getKey());
                        // A watched position that now reports method_26215 counts as broken. It is
                        // removed whether or not markCounted lets the count through.
                        if (now.method_26215()) {
                                // If the break event already counted this position less than two
                                // seconds ago, nothing is added here.
                                if (markCounted(e.getKey())) {
                                        ToolStatsManager.addBlock(w.toolKey, w.toolLabel,
                                                        class_7923.field_41175.method_10221(w.before.method_26204()).toString(), 1);
                                }
                                it.remove();
                                continue;
                        }
                        // Fenster abgelaufen, ohne dass der Block verschwunden ist.
                        if (--w.ticksLeft <= 0) {
                                it.remove();
                        }
                }
        }

        private static void tickPendingKill(class_310 client) {
                // No world or no pending id means nothing to check. The expiry is compared against
                // wall-clock milliseconds.
                if (pendingKillEntityId < 0 || client.field_1687 == null) {
                        return;
                }
                if (System.currentTimeMillis() > pendingKillExpiry) {
                        pendingKillEntityId = -1;
                        return;
                }
                // If the entity is not found, the kill stays pending until it expires. It is
                // confirmed only when the entity reports method_5805 as false.
                class_1297 entity = client.field_1687.method_8469(pendingKillEntityId);
                if (entity instanceof class_1309 living && !living.method_5805()) {
                ToolStatsManager.addKill(pendingKillToolKey, pendingKillToolLabel, pendingKillMobId);
                    pendingKillEntityId = -1;
                }
        }
}
