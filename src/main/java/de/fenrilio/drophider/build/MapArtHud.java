/*
 * Each client tick, finds the 128×128 map tile around the player and scans the Litematica
 * schematic world column by column for its topmost non-air block, spreading the work over ticks
 * with a block budget. When a scan completes, the heights and map colours are published; once per
 * second check() compares those positions with the real world, counting done and wrong cells and
 * setting the dirty flag. The next draw then rewrites a dynamic texture that render() shows with
 * optional progress text and a player arrow. All state is static and shared; reset() clears it
 * whenever the feature is off or no schematic world exists.
 */
package de.fenrilio.drophider.build;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.hud.HudLook;
import de.fenrilio.drophider.perf.Perf;

import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3620;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Karten-Vorschau fürs Bau-HUD: nimmt die oberste Schicht der Litematica-Schematic in der aktuellen
 * 128×128-Kartenkachel des Spielers und vergleicht sie mit den echten Weltblöcken. Fertige Zellen
 * zeigen ihre Kartenfarbe, fehlende erscheinen abgedunkelt, falsche optional rot.
 */
public final class MapArtHud {
    /** Seitenlänge der Karte in Blöcken. */
    private static final int N = 128;

    private static final int SIZE = N * N;
    /**
     * Integer.MIN_VALUE in ox means no tile is selected; active(), scanning() and arrow placement
     * depend on it.
     */
    private static int ox = Integer.MIN_VALUE, oz; // Ursprung der Karte


    /** Welt, für die der Scan gilt. */
    private static class_1937 scanWorld;
    /** Oberster Schematic-Block je Spalte, seine Kartenfarbe und der Vergleichszustand. */
    private static final int[] topY = new int[SIZE];
    /**
     * Index i of all three arrays is the cell at x = ox + i % 128, z = oz + i / 128.
     */
    private static final int[] color = new int[SIZE];
    private static final byte[] state = new byte[SIZE];

    private static final byte EMPTY = 0, MISSING = 1, DONE = 2, WRONG = 3;

    /**
     * Scan cursor kept between ticks so a column interrupted by the budget resumes at the same
     * height: scanCol is the cell index, scanYCur walks down from scanYFrom to scanYTo.
     */
    private static int scanCol, scanYFrom, scanYTo, scanYCur;
    /**
     * scanned means the current pass finished; hasData means topY and color hold a complete pass,
     * and it stays true during a non-fresh rescan.
     */
    private static boolean scanned, hasData;
    private static int target, done, wrong;
    private static long lastCheck, lastRescan;
    /**
     * Set by check(), cleared when texture() rewrites the pixels.
     */
    private static boolean dirty;

    private MapArtHud() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("MapArtHud", MapArtHud::tick));
    }

    public static boolean enabled() { return DropHiderConfig.mapHud; }
    public static boolean active() { return enabled() && ox != Integer.MIN_VALUE && hasData && target > 0; }
    public static int target() { return target; }
    public static int done() { return done; }
    public static int wrong() { return wrong; }
    public static int originX() { return ox; }
    public static int originZ() { return oz; }
    /**
     * True from the moment a tile is chosen until the first complete scan publishes data.
     */
    public static boolean scanning() { return ox != Integer.MIN_VALUE && !hasData; }

    /** Höchstzahl geprüfter Blöcke je Tick beim Scan. */
    private static final int SCAN_BUDGET = 60_000;
    /** Markierung: Spalte ohne Block. */
    private static final int NONE = Integer.MIN_VALUE;

    private static void tick(class_310 mc) {
        if (!enabled() || mc.field_1724 == null || mc.field_1687 == null) { reset(); return; }
        class_1937 sw = Litematica.schematicWorld();
        if (sw == null) { reset(); return; }

        int px = mc.field_1724.method_31477(), pz = mc.field_1724.method_31479();
        // Tiles are aligned to multiples of 128 shifted by −64: px = 100 gives floorDiv(164, 128)
        // = 1, so ox = 64 and the tile spans 64..191; px = −70 gives floorDiv(−6, 128) = −1, so ox
        // = −192.
        int nx = Math.floorDiv(px + N/2, N) * N - N/2;
        int nz = Math.floorDiv(pz + N/2, N) * N - N/2;
        long now = System.currentTimeMillis();
        // A new tile or a different schematic world invalidates all stored data.
        boolean fresh = nx != ox || nz != oz || sw != scanWorld;
        // Finished data is rescanned every 15 seconds without clearing it, so the map stays
        // visible while the new pass runs.
        if (fresh || (scanned && now - lastRescan > 15_000)) startScan(mc, sw, nx, nz, fresh);
        if (!scanned) scanStep(sw);

        // Comparison runs at most once per second, and only on complete data.
        if (hasData && now - lastCheck > 1000) { lastCheck = now; check(mc.field_1687, sw); }
    }

    private static void reset() { ox = Integer.MIN_VALUE; hasData = false; scanned = false; done=0;target=0;wrong=0; scanWorld = null; }

    /**
     * Prepare the scan process.
     * @param fresh : If set, deletes all stored data
     */
    private static void startScan(class_310 mc, class_1937 sw, int nx, int nz, boolean fresh) {
        ox = nx; oz = nz;
        scanWorld = sw;
        lastRescan = System.currentTimeMillis();
        // Nur ±140 Blöcke um die Spielerhöhe scannen
        int py = mc.field_1724.method_31478();
        // Range is py ± 140 clamped by the two world bounds; py = 64 gives at most 204 down to
        // −76.
        scanYFrom = Math.min(sw.method_31600(), py + 140);
        scanYTo = Math.max(sw.method_31607(), py - 140);
        scanCol = 0;
        scanYCur = scanYFrom;

        // A non-fresh rescan keeps topY, color and state untouched until scanStep() publishes the
        // new table.
        if (fresh) {
            hasData = false;
            scanned = false;
            wrong=0;done=0;target=0;
            Arrays.fill(topY, Integer.MIN_VALUE);
            Arrays.fill(state, EMPTY);
        } else {
            scanned = false;
        }
    }

    // Scratch: die gerade laufende Spalten-oben-Tabelle (unvollständig, bis der Scan fertig ist),
    // damit das ECHTE topY erst beim Abschluss getauscht wird — sonst würde check() in der halb
    // gefüllten Tabelle arbeiten und der Vergleich wäre während des Scans außer Takt.
    private static final int[] newTop = new int[SIZE];

    /** Sucht Top-Blöcke der Schematic und übernimmt sie ins echte topY. */
    private static void scanStep(class_1937 sw) {
        class_2338.class_2339 m = new class_2338.class_2339();
        // The budget counts every block tested across all columns in this tick.
        int budget = 60_000; // at most ~60k block checks per tick
        while (scanCol < SIZE && budget > 0) {
            // scanCol = 130 gives x = ox + 2, z = oz + 1.
            int x = ox + scanCol % N, z = oz + scanCol / N;
            // Preset only at the start of a column, so a resumed column is not reset.
            if (scanYCur == scanYFrom) newTop[scanCol] = NONE; // Spalte leer vorbelegen
            boolean done = false;
            // Post-decrement stops the loop once the budget hits zero; a found block breaks out
            // before the budget matters.
            while (scanYCur >= scanYTo && budget-- > 0) {
                if (!sw.method_8320(m.method_10103(x, scanYCur, z)).method_26215()) {
                    newTop[scanCol] = scanYCur;
                    done = true;
                    break;
                }
                scanYCur--;
            }
            // Leaving here keeps scanCol and scanYCur, so the next tick continues this column; a
            // column that ran below scanYTo stays NONE.
            if (!done && scanYCur >= scanYTo) return; // Budget leer, Spalte unfertig
            scanCol++;
            scanYCur = scanYFrom;
        }

        // Nothing is published until all 16384 columns are scanned.
        if (scanCol < SIZE) return;

        System.arraycopy(newTop, 0, topY, 0, SIZE);
        int count = 0;
        for (int i = 0; i < SIZE; i++) {
            if (topY[i] == Integer.MIN_VALUE) { color[i] = 0; continue; }
            count++;
            int x = ox + i % N, z = oz + i / N;
            class_2680 bs = sw.method_8320(m.method_10103(x, topY[i], z));
            class_3620 mc = bs.method_26205(sw, m);
            // That one map colour is drawn as mid grey; every other gets full alpha OR'd onto its
            // RGB value.
            color[i] = mc == class_3620.field_16008 ? 0xFF808080 : 0xFF000000 | mc.field_16011;
        }
        target = count;
        hasData = true;
        scanned = true;
        // Zero makes now − lastCheck exceed 1000, so the next tick compares immediately.
        lastCheck = 0;
    }

    /** Vergleicht das Feld gegen die echte Welt und markiert die Textur zum Neuzeichnen. */
    private static void check(class_1937 world, class_1937 sw) {
        class_2338.class_2339 m = new class_2338.class_2339();
        int d = 0, w = 0;
        for (int i = 0; i < SIZE; i++) {
            if (topY[i] == Integer.MIN_VALUE) { state[i] = EMPTY; continue; }
            int x = ox + i % N, z = oz + i / N;
            m.method_10103(x, topY[i], z);
            if (!world.method_8477(m)) { state[i] = MISSING; continue; } // noch nicht geladen — vorsichtig
            class_2680 have = world.method_8320(m);
            // Only the block type is compared, not the full state, so a matching block in another
            // orientation counts as done.
            if (have.method_26204() == sw.method_8320(m).method_26204()) { state[i] = DONE; d++; }
            else if (!have.method_26215() && !have.method_45474()) { state[i] = WRONG; w++; } // falscher Block
            else { state[i] = MISSING; }
        }
        // Counts replace the old ones wholesale; target − done includes both missing and wrong
        // cells.
        done = d; wrong = w; dirty = true;
    }

    private static final class_2960 TEX_ID = class_2960.method_60655("multimod", "mapart_preview");
    private static final class_2960 ARROW = class_2960.method_60655("drophider", "textures/gui/map_arrow.png");
    private static class_1043 texture;

    /** Textur erzeugen und bei Änderung aktualisieren. */
    private static class_2960 texture(class_310 mc) {
        // Created lazily on first draw and registered under TEX_ID; dirty is forced so the first
        // frame gets pixels.
        if (texture == null) {
            texture = new class_1043(() -> "multimod mapart preview", N, N, true);
            mc.method_1531().method_4616(TEX_ID, texture);
            dirty = true;
        }

        if (dirty) {
            dirty = false;
            class_1011 img = texture.method_4525();
            if (img != null) {
                boolean marks = DropHiderConfig.mapHudErrors;
                for (int i = 0; i < SIZE; i++) {
                    int c;
                    // DONE shows the true colour, MISSING a darkened one, WRONG red only when
                    // error marks are enabled, EMPTY transparent.
                    switch (state[i]) {
                        case DONE -> c = color[i];
                        case WRONG -> c = marks ? 0xFFE03030 : darken(color[i]); // ERROR: rot  ; else show missing
                        case MISSING -> c = darken(color[i]); // show missing
                        default -> c = 0x00000000; // EMPTY: durchsichtig
                    }
                    // Pixel column follows x and row follows z, so north is at the top of the
                    // preview.
                    img.method_61941(i % N, i / N, c);
                }
                // Pushes the edited image to the GPU texture.
                texture.method_4524();
            }
        }
        return TEX_ID;
    }

    /** Entsättigt die Farbe und macht sie dunkler, sodass der Spieler sehen kann was fehlt */
    private static int darken(int argb) {
        // Each channel is averaged with the grey mean, then scaled to 35 %: 0xFF00FF00 has avg 85,
        // giving r = 42·35/100 = 14 and g = 170·35/100 = 59, so 0xFF0E3B0E.
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int avg = (r + g + b) / 3;
        r = ((r + avg) / 2) * 35 / 100; g = ((g + avg) / 2) * 35 / 100; b = ((b + avg) / 2) * 35 / 100;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public static int size() { return Math.round(96 * DropHiderConfig.mapHudScale); }

    /** Pixel: x, y, size, height. */
    public static int[] bounds(class_310 mc) {
        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
        // Height adds 12 pixels below the map for the progress line.
        int s = size(), h = s + (DropHiderConfig.mapHudText ? 12 : 0);
        int x = Math.round(DropHiderConfig.mapHudX * sw), y = Math.round(DropHiderConfig.mapHudY * sh);
        // Config positions are screen fractions, clamped so the box stays on screen: width 480,
        // mapHudX 0.9 and size 96 give 432, clamped to 384.
        x = Math.max(0, Math.min(sw - s, x));
        y = Math.max(0, Math.min(sh - h, y));
        return new int[]{x, y, s, h};
    }
    public static void render(class_332 g, class_9779 deltaTracker) {
        class_310 mc = class_310.method_1551();
        if (!active() || HudLook.hidden("map") || mc.field_1724 == null || mc.field_1755 != null || mc.field_1690.field_1842) return;
        draw(g, mc, false);
    }

    /** Platzhalter für das Config-HUD. */
    public static void drawPreview(class_332 g, class_310 mc) { draw(g, mc, !active()); }

    private static void draw(class_332 g, class_310 mc, boolean preview) {
        int[] b = bounds(mc);
        int x = b[0], y = b[1], s = b[2];
        HudLook.background(g, "map", x - 2, y - 2, x + s + 2, y + s + 2, () -> {
            g.method_25294(x - 2, y - 2, x + s + 2, y + s + 2, 0xC0101216);
            g.method_25294(x - 1, y - 1, x + s + 1, y + s + 1, 0xFF2A2D35);
        });
        g.method_25294(x, y, x + s, y + s, 0xFF1A1B1F);
        if (preview) {
            String t = I18n.t("Karten-Vorschau");
            g.method_51433(mc.field_1772, t, x + (s - mc.field_1772.method_1727(t)) / 2, y + s / 2 - 4, 0xFF8A8F98, false);
        }
        else {
            // The 128×128 texture is drawn scaled into an s×s square.
            g.method_25302(class_10799.field_56883, texture(mc), x, y, 0, 0, s, s, N, N, N, N);
            if (DropHiderConfig.mapHudArrow) arrow(g, mc, x, y, s);
        }
        if (DropHiderConfig.mapHudText) {
            String line = preview ? "0 %" : progressText();
            // Green only when every target cell is done and none is wrong.
            int lc = (!preview && done >= target && wrong == 0) ? 0xFF55FF55 : 0xFFFFFFFF;
            g.method_51433(mc.field_1772, line, x + (s - mc.field_1772.method_1727(line)) / 2, y + s + 3, lc, true);
        }
    }

    /** Fortschrittstext der aktuellen Karte. */
    public static String progressText() {
        if (target <= 0) return "–";
        if (done >= target && wrong == 0) return I18n.t("fertig ✔");
        // done = 30, target = 400 gives 7.5, formatted with German decimal comma as "7,5 %  ·  370
        // fehlen".
        double p = done * 100.0 / target;
        // Values from 99.9 up are pinned to "99,9" because the finished case is handled above.
        String ps = p >= 99.9 ? "99,9" : String.format(Locale.GERMANY, p < 10 ? "%.1f" : "%.0f", p);
        String t = ps + " %  ·  " + (target - done) + I18n.t(" fehlen");
        if (wrong > 0 && DropHiderConfig.mapHudErrors) t += "  ·  " + wrong + I18n.t(" falsch");
        return t;
    }

    /** Pfeil ungefähr wo man auf der Karte steht. */
    private static void arrow(class_332 g, class_310 mc, int x, int y, int s) {
        // Fraction of the tile the player stands on; ox + 64 gives 0.5, the map centre, and values
        // outside 0..1 skip the arrow.
        double fx = (mc.field_1724.method_23317() - ox) / N;
        double fz = (mc.field_1724.method_23321() - oz) / N;
        if (fx < 0 || fx > 1 || fz < 0 || fz > 1) return;
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate((float) (x + fx * s), (float) (y + fz * s));
        // Rotates by method_36454 plus 180 degrees so the arrow texture lines up with the facing.
        pose.rotate((float) Math.toRadians(mc.field_1724.method_36454() + 180));
        // Arrow is a tenth of the map size but at least 8 pixels; s = 96 gives 10.
        int a = Math.max(8, Math.round(s / 10f));
        // Drawn centred on the translated origin so the rotation turns it about its middle; the
        // 32×32 texture is scaled to a×a.
        g.method_25302(class_10799.field_56883, ARROW, -a / 2, -a / 2, 0, 0, a, a, 32, 32, 32, 32);
        pose.popMatrix();
    }
}
