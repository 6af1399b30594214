/*
 * Draws the inventory and armor HUD widgets. render is the per-frame entry point: it skips drawing
 * when there is no player, a client option flag is set, the mod is off, or the HUD edit screen is
 * open. Each draw method first takes its box from invBounds or armorBounds, then translates and
 * scales the pose to that box, draws its design background, and finally draws the items in
 * unscaled widget coordinates. Free positions are stored as fractions of the window size. Docked
 * armor uses the hotbar's scale and offsets instead of its own.
 */
package de.fenrilio.drophider.widgets;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.hud.HudLook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Inventar- und Rüstungs-Widget, frei platzierbar, mit eigener
 * Skalierung. Der Rüstungs-Widget kann optional neben dem Hotbar-Balken
 * hängen und macht dann dessen Bewegen/Skalieren mit.
 */
public final class Widgets {
    /** Designliste des Inventar-Widgets. */
    public static final String[] INV_DESIGNS = {"Anthrazit", "Glas", "Kompakt", "Ohne Hintergrund"};
    /** Designliste des Rüstungs-Widgets. */
    public static final String[] ARMOR_DESIGNS = {"Leiste", "Säule", "Leiste ohne Rahmen", "Säule ohne Rahmen"};

    /**
     * armorStacks walks this array, so its order decides which piece comes first in the widget.
     */
    private static final class_1304[] ARMOR = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    private Widgets() {}

    public static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842 || !DropHiderConfig.modEnabled) return;
        if (mc.field_1755 instanceof HudEditScreen) return;
        if (DropHiderConfig.invWidget && !HudLook.hidden("inv")) drawInventory(g, mc.field_1724);
        if (DropHiderConfig.armorWidget && !HudLook.hidden("armor")) drawArmor(g, mc.field_1724, false);
    }

    /** Breite/Höhe (unskaliert) des Inventar-Widgets; vertikal tauscht die Achsen. */
    public static int[] invSize() {
        // The unscaled size is a 9×3 grid of 18 px cells plus padding: 3 + 9·18 + 3 = 168 across
        // and 4 + 3·18 + 4 = 62 down.
        return DropHiderConfig.invWidgetVertical ? new int[]{62, 168} : new int[]{168, 62};
    }

    /** Hitbox des Inventar-Widgets. */
    public static int[] invBounds(class_310 mc) {
        int[] sz = invSize();
        float s = DropHiderConfig.invWidgetScale;
        // Position is a config fraction times the window width or height, so 0.25 on a width of
        // 480 gives x = 120. Width and height are the unscaled size times the scale.
        int x = Math.round(DropHiderConfig.invWidgetX * mc.method_22683().method_4486());
        int y = Math.round(DropHiderConfig.invWidgetY * mc.method_22683().method_4502());
        return new int[]{x, y, Math.round(sz[0] * s), Math.round(sz[1] * s)};
    }

    public static void drawInventory(class_332 g, class_1657 player) {
        class_310 mc = class_310.method_1551();
        int[] b = invBounds(mc);
        int[] sz = invSize();
        int w = sz[0], h = sz[1];
        boolean vert = DropHiderConfig.invWidgetVertical;

        var pose = g.method_51448();
        // Push and pop keep this translation and scale from leaking into later HUD drawing.
        pose.pushMatrix();
        pose.translate(b[0], b[1]);
        pose.scale(DropHiderConfig.invWidgetScale, DropHiderConfig.invWidgetScale);

        int design = DropHiderConfig.invWidgetDesign;
        // The design switch is handed to HudLook.background as a callback. Design 3, or any
        // unknown value, draws no background.
        HudLook.background(g, "inv", 0, 0, w, h, () -> {
            switch (design) {
                case 0 -> anthracite(g, w, h, vert);
                case 1 -> glass(g, w, h, vert);
                case 2 -> compact(g, w, h, vert);
                default -> { /* ohne Hintergrund */ }
            }
        });

        // 27 Slots; horizontal Zeilen à 9, vertikal Spalten à 9.
        for (int i = 0; i < 27; i++) {
            int row = i / 9, col = i % 9;
            // In vertical layout a row becomes a column, so slot i = 10 (row 1, column 1) sits at
            // (22, 21) instead of (21, 22).
            int sx = vert ? 4 + row * 18 : 3 + col * 18;
            int sy = vert ? 3 + col * 18 : 4 + row * 18;
            // Reads inventory indices 9 to 35, the 27 slots after the first nine.
            class_1799 s = player.method_31548().method_5438(9 + i);
            // Slot backgrounds depend on the design. Design 0 draws a dark square with a lighter
            // bottom line. Design 1 uses a brighter translucent fill when the slot is occupied.
            // Design 2 tints only occupied slots with the accent colour.
            if (design == 0) {
                g.method_25294(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF0D0D0F);
                g.method_25294(sx + 1, sy + 16, sx + 17, sy + 17, 0xFF26272C);
            } else if (design == 1) {
                g.method_25294(sx + 1, sy + 1, sx + 17, sy + 17, s.method_7960() ? 0x14FFFFFF : 0x26FFFFFF);
            } else if (design == 2 && !s.method_7960()) {
                g.method_25294(sx + 2, sy + 2, sx + 16, sy + 16, Theme.alpha(Theme.ACCENT, 48));
            }
            // Empty stacks draw nothing. An item sits one pixel inside its cell, followed by a
            // second call that also takes the font.
            if (!s.method_7960()) {
                g.method_51427(s, sx + 1, sy + 1);
                g.method_51431(mc.field_1772, s, sx + 1, sy + 1);
            }
        }
        pose.popMatrix();
    }

    /**
     * A border-coloured fill, then a dark fill inset by 1 px, then a 2 px accent bar on the left
     * edge when vertical or the top edge otherwise.
     */
    private static void anthracite(class_332 g, int w, int h, boolean vert) {
        g.method_25294(0, 0, w, h, 0xFF26272C);
        g.method_25294(1, 1, w - 1, h - 1, 0xF0111113);
        if (vert) g.method_25294(0, 0, 2, h, Theme.ACCENT);
        else g.method_25294(0, 0, w, 2, Theme.ACCENT);
    }

    /**
     * The body and the two side strips leave the four corner pixels empty. The accent line runs
     * along the left in vertical layout, otherwise along the bottom.
     */
    private static void glass(class_332 g, int w, int h, boolean vert) {
        g.method_25294(1, 0, w - 1, h, 0x66101014);
        g.method_25294(0, 1, 1, h - 1, 0x66101014);
        g.method_25294(w - 1, 1, w, h - 1, 0x66101014);
        // Glanzstreifen oben
        g.method_25296(1, 1, w - 1, Math.min(h - 1, 12), 0x22FFFFFF, 0x00FFFFFF);
        if (vert) g.method_25294(1, 2, 2, h - 2, Theme.alpha(Theme.ACCENT, 153));
        else g.method_25294(2, h - 2, w - 2, h - 1, Theme.alpha(Theme.ACCENT, 153));
    }

    /**
     * A translucent black fill inset by 2 px, with a 1 px accent line along the top when vertical
     * or the left edge otherwise.
     */
    private static void compact(class_332 g, int w, int h, boolean vert) {
        g.method_25294(2, 2, w - 2, h - 2, 0x8C000000);
        if (vert) g.method_25294(2, 2, w - 2, 3, Theme.alpha(Theme.ACCENT, 153));
        else g.method_25294(2, 2, 3, h - 2, Theme.alpha(Theme.ACCENT, 153));
    }

    // ---------------- Rüstung ----------------

    private static List<class_1799> armorStacks(class_1657 player, boolean preview) {
        // Keeps only non-empty stacks, in ARMOR order. In preview, each empty slot is first filled
        // with a fixed item for that slot.
        List<class_1799> out = new ArrayList<>();
        for (class_1304 s : ARMOR) {
            class_1799 st = player.method_6118(s);
            if (st.method_7960() && preview) {
                st = new class_1799(s == class_1304.field_6169 ? class_1802.field_8805
                    : s == class_1304.field_6174 ? class_1802.field_8058
                    : s == class_1304.field_6172 ? class_1802.field_8348 : class_1802.field_8285);
            }
            if (!st.method_7960()) out.add(st);
        }
        return out;
    }

    /** Vertikal nur bei den Säulendesigns (1, 3). */
    private static boolean armorVertical() {
        // Designs 0 and 2 lay out as a row, 1 and 3 as a column.
        return DropHiderConfig.armorWidgetDesign == 1 || DropHiderConfig.armorWidgetDesign == 3;
    }

    /** Hitbox des Rüstungs-Widgets, frei platziert oder am Hotbar-Balken angedockt. */
    public static int[] armorBounds(class_310 mc, class_1657 player, boolean preview) {
        // Length is 20 px per piece plus 2, so four pieces give 82. With no armor the box still
        // keeps room for one piece (22), and preview always sizes for four.
        int n = preview ? 4 : Math.max(1, armorStacks(player, false).size());
        int len = n * 20 + 2;
        boolean vert = armorVertical();
        int w = vert ? 22 : len, h = vert ? len : 22;
        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();

        if (DropHiderConfig.armorWidgetDocked) {
            float s = DropHiderConfig.hotbarScale;
            // The reserved gap is 36 when method_6068 equals field_6183 and the stack from
            // method_6079 is not empty, otherwise 7.
            int reserve = player.method_6068() == class_1306.field_6183 && !player.method_6079().method_7960() ? 36 : 7;
            // The box's right and bottom edges are anchored from screen centre and bottom using
            // the hotbar's scale and offsets. With width 480, scale 1, no offsets and a reserve of
            // 7: right = 240 − 91 − 7 = 142, so an 82-wide box starts at x = 60.
            int right = Math.round(sw / 2f - 91 * s + DropHiderConfig.hotbarOffX - reserve * s);
            int bottom = Math.round(sh + DropHiderConfig.hotbarOffY);
            return new int[]{Math.round(right - w * s), Math.round(bottom - h * s), Math.round(w * s), Math.round(h * s)};
        }
        float s = DropHiderConfig.armorWidgetScale;
        int x = Math.round(DropHiderConfig.armorWidgetX * sw);
        int y = Math.round(DropHiderConfig.armorWidgetY * sh);
        return new int[]{x, y, Math.round(w * s), Math.round(h * s)};
    }

    public static void drawArmor(class_332 g, class_1657 player, boolean preview) {
        List<class_1799> stacks = armorStacks(player, preview);
        // With no stacks nothing is drawn, even though armorBounds still returns a one-piece box.
        if (stacks.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        int[] b = armorBounds(mc, player, preview);
        // The scale must match the one armorBounds used, so docked mode takes the hotbar scale.
        float s = DropHiderConfig.armorWidgetDocked ? DropHiderConfig.hotbarScale : DropHiderConfig.armorWidgetScale;
        boolean vert = armorVertical();
        // Only designs 0 and 1 get the built-in frame.
        boolean frame = DropHiderConfig.armorWidgetDesign < 2;
        int n = stacks.size();

        var pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(b[0], b[1]);
        pose.scale(s, s);

        // A custom HudLook background replaces the built-in frame and gets the same size.
        if (HudLook.custom("armor")) {
            int cw = vert ? 22 : n * 20 + 2;
            int ch = vert ? n * 20 + 2 : 22;
            HudLook.background(g, "armor", 0, 0, cw, ch, null);
        } else if (frame) {
            int w = vert ? 22 : n * 20 + 2;
            int h = vert ? n * 20 + 2 : 22;
            g.method_25294(0, 0, w, h, 0xFF26272C);
            g.method_25294(1, 1, w - 1, h - 1, 0xE6111113);
            if (vert) g.method_25294(0, 0, 2, h, Theme.ACCENT);
            else g.method_25294(0, h - 2, w, h, Theme.ACCENT);
            // One separator per gap, n − 1 in all, each 20 px apart, on the cell boundaries.
            for (int k = 1; k < n; k++) {
                if (vert) g.method_25294(4, 1 + k * 20, w - 3, 2 + k * 20, 0xFF26272C);
                else g.method_25294(1 + k * 20, 4, 2 + k * 20, h - 4, 0xFF26272C);
            }
        }
        for (int i = 0; i < n; i++) {
            // Items start 3 px in and step 20 px, so the third piece in a row sits at x = 43.
            int x = vert ? 3 : 3 + i * 20, y = vert ? 3 + i * 20 : 3;
            g.method_51427(stacks.get(i), x, y);
            g.method_51431(mc.field_1772, stacks.get(i), x, y);
        }
        pose.popMatrix();
    }
}
