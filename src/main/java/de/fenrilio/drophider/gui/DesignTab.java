/*
 * Edits the six base colours of Theme through hex fields, reset buttons, ready-made palettes and a
 * colour grid. method_25426 builds one hex field and one reset button per Theme key in the left
 * column, places the preset buttons on the right, and records gridY. Rendering and click handling
 * both lay out the grid from gridY and gridCols. Every change goes through set or preset, which
 * update Theme and store Theme.serialize() in themeColors. preset rebuilds the screen to refill
 * all fields, while set leaves the text to the caller. selected is static, so the grid target
 * survives a rebuild.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Tab "Design": the six palette tiles of {@link Theme} (accent, background, surfaces, text,
 * positive, negative). Each tile takes a hex code or a click in the colour grid; ready-made
 * palettes apply all tiles at once. Every change is live and saved as cfg themeColors.
 */
public class DesignTab extends DropHiderTabScreen {

    /**
     * Vertical step between tile rows; drawing and the click test use it with the same start at
     * ct() + 13.
     */
    private static final int ROW = 20;
    /**
     * Side of one grid cell; cells are spaced CELL + 3 apart.
     */
    private static final int CELL = 14;
    /** Ready-made palettes: name and the themeColors string ("" = factory colours). */
    private static final String[][] PRESETS = {
            {"Standard", ""},
            {"Ozean", "accent=4fb3ff,bg=0d1117,card=161b22"},
            {"Wald", "accent=7bd88f,bg=0f1410,card=18201a"},
            {"Kirsche", "accent=ff6b9a,bg=140d11,card=21161b"},
            {"Lavendel", "accent=b48cff,bg=110f16,card=1b1822"},
            {"Kupfer", "accent=e8875a,bg=141110,card=201b19"}};
    /** Colour grid for the selected tile (RGB). */
    private static final int[] GRID = {
            0xFFB547, 0xFF8A3D, 0xFF5F57, 0xFF6B9A, 0xE26BFF, 0xB48CFF, 0x7C8CFF, 0x4FB3FF,
            0x3DD6D0, 0x5AD07A, 0x9BE15D, 0xF2E15B, 0xEDEDEF, 0xBDBEC4, 0x8E9099, 0x55575F,
            0x2A2B31, 0x1C1D21, 0x18181C, 0x111113, 0x0D1117, 0x0F1410, 0x140D11, 0x000000};

    /** Selected tile for the colour grid; static so it survives the rebuild after a change. */
    private static int selected;
    /**
     * Hex fields in Theme.KEYS order, so a grid click can write into the field of the selected
     * tile.
     */
    private final List<class_342> fields = new ArrayList<>();
    private int colW, rx, gridY;

    public DesignTab(class_437 parent) {
        super(parent, Category.DESIGN);
    }

    @Override
    protected void method_25426() {
        addTabs();
        fields.clear();
        // Two columns of equal width with a 16 px gap; rx is where the right one starts.
        colW = (cw() - 16) / 2;
        rx = cl() + colW + 16;
        int y = ct() + 13;
        for (int i = 0; i < Theme.KEYS.length; i++) {
            // A copy of i for the lambdas, since the loop variable changes.
            int idx = i;
            class_342 f = method_37063(new class_342(field_22793, cl() + colW - 96, y, 64, 14,
                    class_2561.method_43470(I18n.t(Theme.NAMES[i]))));
            f.method_1880(6);
            // The predicate admits at most six hex digits, so a six-character text parses without
            // error as a 16-radix int.
            f.method_1890(s -> s.matches("[0-9a-fA-F]{0,6}"));
            f.method_1852(hex(Theme.base(i)));
            // Only a complete code changes the tile, so typing over it never flashes half colours.
            f.method_1863(s -> {
                // A text equal to the current colour, as when a field is refilled after a reset or
                // a grid click, sets and saves nothing again.
                if (s.length() == 6 && Integer.parseInt(s, 16) != Theme.base(idx)) {
                    selected = idx;
                    set(idx, Integer.parseInt(s, 16));
                }
            });
            fields.add(f);
            method_37063(FlatButton.of(class_2561.method_43470("↺"), b -> {
                set(idx, Theme.DEFAULTS[idx]);
                // The field gets the default's hex so it matches the tile again.
                f.method_1852(hex(Theme.DEFAULTS[idx]));
            }).bounds(cl() + colW - 28, y, 28, 14).build());
            y += ROW;
        }
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Alles zurücksetzen")), b -> preset(""))
                .bounds(cl(), y + 6, colW, 16).build());

        // right column: palettes, then the grid for the selected tile
        y = ct() + 13;
        // Preset buttons sit two per row, each half the column minus a 4 px gap.
        int bw = (colW - 4) / 2;
        for (int i = 0; i < PRESETS.length; i++) {
            String raw = PRESETS[i][1];
            // raw is captured per button, so each button applies its own palette string.
            method_37063(FlatButton.of(class_2561.method_43470(I18n.t(PRESETS[i][0])), b -> preset(raw))
                    .bounds(rx + (i % 2) * (bw + 4), y + (i / 2) * 18, bw, 16).build());
        }
        // The grid starts below the preset rows plus room for its heading; six presets make three
        // rows of 18, so gridY = y + 74.
        gridY = y + ((PRESETS.length + 1) / 2) * 18 + 20;
    }

    private static String hex(int rgb) {
        // Drops any alpha and pads to six lowercase digits; for example, 0xFF4FB3FF gives
        // "4fb3ff".
        return String.format(Locale.ROOT, "%06x", rgb & 0xFFFFFF);
    }

    /** One tile changed: live, then saved. */
    private static void set(int i, int rgb) {
        Theme.set(i, rgb);
        // The whole palette is serialized on every change, not only the changed tile.
        DropHiderConfig.themeColors = Theme.serialize();
        DropHiderConfig.save();
    }

    /** A whole palette: applied, saved, and the hex fields refilled by the rebuild. */
    private void preset(String raw) {
        Theme.apply(raw);
        DropHiderConfig.themeColors = Theme.serialize();
        DropHiderConfig.save();
        // The rebuild refills each hex field from Theme.base.
        requestRebuild();
    }

    private int gridCols() {
        // Cells take 14 plus a 3 px gap, and the last one needs no gap, hence the + 3; for
        // example, colW 200 gives 203 / 17 = 11 columns, and never fewer than 1.
        return Math.max(1, (colW + 3) / (CELL + 3));
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        g.method_51433(field_22793, I18n.t("FARBEN"), cl(), ct() + 2, Theme.ACCENT_SOFT, false);
        g.method_51433(field_22793, I18n.t("VORLAGEN"), rx, ct() + 2, Theme.ACCENT_SOFT, false);
        int y = ct() + 13;
        for (int i = 0; i < Theme.KEYS.length; i++) {
            boolean sel = i == selected;
            if (sel) g.method_25294(cl(), y - 2, cl() + 2, y + 16, Theme.ACCENT);
            drawFit(g, I18n.t(Theme.NAMES[i]), cl() + 8, y + 3, colW - 140, sel ? Theme.TEXT : Theme.MUTED);
            // swatch, then the '#' before the hex field
            Theme.box(g, cl() + colW - 126, y, 18, 14, 0xFF000000 | Theme.base(i), Theme.CARD_EDGE);
            g.method_51433(field_22793, "#", cl() + colW - 104, y + 3, Theme.FAINT, false);
            y += ROW;
        }
        g.method_51433(field_22793, I18n.t("PALETTE") + " · " + I18n.t(Theme.NAMES[selected]), rx, gridY - 11,
                Theme.ACCENT_SOFT, false);
        int cols = gridCols();
        for (int i = 0; i < GRID.length; i++) {
            int x = rx + (i % cols) * (CELL + 3), cy = gridY + (i / cols) * (CELL + 3);
            boolean hover = mouseX >= x && mouseX < x + CELL && mouseY >= cy && mouseY < cy + CELL;
            // The cell equal to the selected tile's colour gets the text-colour border.
            boolean cur = Theme.base(selected) == GRID[i];
            Theme.box(g, x, cy, CELL, CELL, 0xFF000000 | GRID[i],
                    cur ? Theme.TEXT : hover ? Theme.ACCENT_SOFT : Theme.CARD_EDGE);
        }
        // The hint goes below the last grid row; 24 cells in 11 columns make 3 rows.
        int hy = gridY + ((GRID.length + cols - 1) / cols) * (CELL + 3) + 6;
        drawFit(g, I18n.t("Klick auf einen Namen wählt die Farbe für die Palette."), rx, hy, colW, Theme.FAINT);
        g.method_25294(cl() + colW + 7, ct(), cl() + colW + 8, cb(), 0xFF1C1C22);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mx = event.comp_4798(), my = event.comp_4799();
        if (event.method_74245() == 0) {
            // Name or swatch of a tile row selects it for the grid.
            int y = ct() + 13;
            for (int i = 0; i < Theme.KEYS.length; i++, y += ROW) {
                // The clickable part of a row spans the name and the swatch and stops before the
                // '#' and the hex field, so typing there still works.
                if (mx >= cl() && mx < cl() + colW - 104 && my >= y - 2 && my < y + 16) {
                    selected = i;
                    return true;
                }
            }
            int cols = gridCols();
            for (int i = 0; i < GRID.length; i++) {
                int x = rx + (i % cols) * (CELL + 3), cy = gridY + (i / cols) * (CELL + 3);
                if (mx >= x && mx < x + CELL && my >= cy && my < cy + CELL) {
                    set(selected, GRID[i]);
                    // Writing the field keeps its text in step; its change handler then sees the
                    // same colour and does not set it twice.
                    fields.get(selected).method_1852(hex(GRID[i]));
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
