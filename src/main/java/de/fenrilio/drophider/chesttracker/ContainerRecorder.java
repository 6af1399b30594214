package de.fenrilio.drophider.chesttracker;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.kisten.Kisten;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_465;

/**
 * Liest die Inhalte von Behältern aus, deren Menü ein Truhen- oder Shulkermenü ist
 * (etwa Truhe, Fass, Shulker).
 *
 * <p>Bewusst <b>nicht</b>: Brauständer, Schmelzofen & Co.</p>
 *
 * <p>Beim Schließen wird der Inhalt erneut aufgezeichnet.</p>
 */
public final class ContainerRecorder {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("multimod");

    private ContainerRecorder() {
    }

    /**
     * Only these two menu types are recorded. Every other screen is ignored.
     */
    private static boolean storageMenu(class_1703 menu) {
        return menu instanceof class_1707 || menu instanceof class_1733;
    }

    public static void register() {
        ChestTrackerManager.purgeTemporary();
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Nur Truhen- und Shulkerbildschirme.
            if (!(screen instanceof class_465<?> handledScreen)
                    || !storageMenu(handledScreen.method_17577())) {
                return;
            }
            if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHEST_TRACKER)
                    || !DropHiderConfig.chestTrackerEnabled) {
                return;
            }
            // The recently clicked block ties the screen to a position. Without one, nothing is
            // recorded.
            class_2338 clicked = InteractionTracker.consumeRecent();
            if (clicked == null || client.field_1687 == null || client.field_1724 == null) {
                return;
            }

            class_2680 state = client.field_1687.method_8320(clicked);
            if (!StorageBlocks.isTrackable(state.method_26204())) {
                // Der angeklickte Block ist kein verfolgbarer Behälter: nichts aufzeichnen.
                LOGGER.info("Kistentracker: Bildschirm geöffnet, aber angeklickter Block {} ist kein Behälter ({})",
                        clicked, state.method_26204());
                return;
            }
            // Einheitliche Position des Behälters (etwa bei Doppelkisten).
            class_2338 pos = StorageBlocks.canonicalPos(clicked, state).method_10062();
            String dimension = client.field_1687.method_27983().method_29177().toString();

            if (!Kisten.recordAllowed(dimension, pos)) {
                return;
            }

            // Tickzähler für den einmaligen Scan nach dem Öffnen.
            int[] ticks = {0};
            // Neu erfassen nur, wenn sich die Zustands-Id des Menüs ändert.
            int[] seenState = {Integer.MIN_VALUE};
            // Zuletzt <i>gefüllte</i> Ansicht des Behälters.
            Map<Integer, class_1799> last = new LinkedHashMap<>();

            ScreenEvents.afterTick(screen).register(s -> {
                int st = handledScreen.method_17577().method_37421();
                // Snapshots are taken only when items are present, so `last` keeps the last filled
                // view and is never overwritten by an empty one.
                if (st != seenState[0] && hasItems(handledScreen)) {
                    seenState[0] = st;
                    snapshot(handledScreen, last);
                }
                // Uses == rather than >=, so this runs at most once, on tick 10. If the container
                // is empty then, no scan happens here.
                if (++ticks[0] == 10 && hasItems(handledScreen)) {
                    scan(handledScreen, pos, dimension);
                }
            });

            ScreenEvents.remove(screen).register(s -> {
                // Beim Schließen leer, vorher aber gefüllt: die letzte gefüllte Ansicht aufzeichnen.
                if (!hasItems(handledScreen) && !last.isEmpty()) {
                    ChestTrackerManager.record(client,
                            ContainerScan.fromStacks(last, pos, dimension, handledScreen.method_25440().getString()));
                } else {
                    scan(handledScreen, pos, dimension);
                }
            });
        });
    }

    /** Den sichtbaren Behälterinhalt festhalten – nicht den Spielerteil. */
    private static void snapshot(class_465<?> screen, Map<Integer, class_1799> into) {
        into.clear();
        for (class_1735 slot : screen.method_17577().field_7761) {
            // Skips the player part, which would otherwise mix inventory items into the container
            // record.
            if (!(slot.field_7871 instanceof class_1661)) {
                into.put(slot.field_7874, slot.method_7677().method_7972());
            }
        }
    }

    /** Liegt im Behälterteil (ohne Spielerinventar) mindestens ein Item? */
    private static boolean hasItems(class_465<?> screen) {
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (!(slot.field_7871 instanceof class_1661) && slot.method_7681()) {
                return true;
            }
        }
        return false;
    }

    private static void scan(class_465<?> screen, class_2338 pos, String dimension) {
        class_310 mc = class_310.method_1551();
        // Returns without recording when there is no player or world, for example after leaving
        // the world.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        try {
            ContainerScan scan = ContainerScan.fromScreen(screen, pos, dimension, screen.method_25440().getString());
            ChestTrackerManager.record(mc, scan);
        } catch (RuntimeException e) {
            // Lesefehler nur loggen, der Rest des Spiels läuft weiter.
            LOGGER.warn("Kistentracker: Inhalt bei {} nicht lesbar", pos, e);
        }
    }
}
