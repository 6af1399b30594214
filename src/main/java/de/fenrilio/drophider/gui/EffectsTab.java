/*
 * Shows a searchable grid of toggle tiles that switch hide flags in DropHiderConfig, grouped under
 * two section headings. Each entry in a fixed definition list pairs a translation-key suffix with
 * a getter and setter on the config. Init builds the search widget and restores the previous query
 * or a preset. Every text change only marks the tab dirty, and the next render re-filters and
 * rebuilds the tiles. Clicking a tile writes its value and saves the config at once.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.Tile;
import de.fenrilio.drophider.gui.ui.TileGrid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Toggle tiles for drops, weather, particles and screen overlays, filterable by a search box. */
public class EffectsTab extends DropHiderTabScreen {

    /**
     * One toggle entry: key becomes "setting.drophider." + key for the tile name and the search
     * match, getter and setter bind the tile to a config value, and section (0 or 1) picks the
     * heading it is drawn under.
     */
    private record ToggleDef(String key, BooleanSupplier getter, Consumer<Boolean> setter,
                             boolean onOff, class_1792 icon, int section) {}

    /**
     * Order here is the tile order inside each section; the first six entries go under section 0
     * and the last six under section 1.
     */
    private final List<ToggleDef> allToggles = List.of(
            new ToggleDef("drops", () -> DropHiderConfig.hideDrops,
                    v -> DropHiderConfig.hideDrops = v, false, class_1802.field_8477, 0),
            new ToggleDef("break_particles", () -> DropHiderConfig.hideBreakParticles,
                    v -> DropHiderConfig.hideBreakParticles = v, false, class_1802.field_20412, 0),
            new ToggleDef("rain", () -> DropHiderConfig.hideRain,
                    v -> DropHiderConfig.hideRain = v, false, class_1802.field_8705, 0),
            new ToggleDef("snow", () -> DropHiderConfig.hideSnow,
                    v -> DropHiderConfig.hideSnow = v, false, class_1802.field_8543, 0),
            new ToggleDef("cherry", () -> DropHiderConfig.isParticleHidden(DropHiderConfig.CHERRY_LEAVES),
                    v -> DropHiderConfig.setParticleHidden(DropHiderConfig.CHERRY_LEAVES, v),
                    false, class_1802.field_42694, 0),
            new ToggleDef("clouds", () -> DropHiderConfig.hideClouds,
                    v -> DropHiderConfig.hideClouds = v, false, class_1802.field_19044, 0),
            new ToggleDef("damage", () -> DropHiderConfig.hideDamage,
                    v -> DropHiderConfig.hideDamage = v, false, class_1802.field_8371, 1),
            new ToggleDef("overlay_fire", () -> DropHiderConfig.hideFireOverlay,
                    v -> DropHiderConfig.hideFireOverlay = v, false, class_1802.field_8183, 1),
            new ToggleDef("overlay_water", () -> DropHiderConfig.hideWaterOverlay,
                    v -> DropHiderConfig.hideWaterOverlay = v, false, class_1802.field_8434, 1),
            new ToggleDef("overlay_wall", () -> DropHiderConfig.hideWallOverlay,
                    v -> DropHiderConfig.hideWallOverlay = v, false, class_1802.field_20395, 1),
            new ToggleDef("overlay_pumpkin", () -> DropHiderConfig.hidePumpkinOverlay,
                    v -> DropHiderConfig.hidePumpkinOverlay = v, false, class_1802.field_17519, 1),
            new ToggleDef("overlay_powder_snow", () -> DropHiderConfig.hidePowderSnowOverlay,
                    v -> DropHiderConfig.hidePowderSnowOverlay = v, false, class_1802.field_27876, 1));

    private final List<class_4185> toggleButtons = new ArrayList<>();
    /**
     * Starts as the full list, so an empty query shows every toggle without building a new list.
     */
    private List<ToggleDef> filtered = allToggles;
    private class_342 search;
    /**
     * An instance field, so it keeps the typed query when init runs again on the same screen and
     * refills the box.
     */
    private String lastQuery = "";
    /**
     * Set by the search listener and consumed in the render method, so filtering happens at most
     * once per frame rather than inside the text callback.
     */
    private boolean dirty = false;
    private int gridLeft, gridTop, fw;

    public EffectsTab(class_437 parent) {
        super(parent, Category.EFFECTS);
    }

    @Override
    protected void method_25426() {
        // Init can run more than once on one screen, so old state is dropped before widgets are
        // added again.
        toggleButtons.clear();
        addTabs();
        int cx = cx();
        int contentW = cw();
        gridLeft = cx - contentW / 2;
        fw = (contentW - 4) / 2;
        int y = ct();
        search = new class_342(field_22793, gridLeft, y, contentW, 18,
                class_2561.method_43471("gui.drophider.search"));
        // A preset handed over for this category replaces the remembered query; with none, the
        // last query is kept.
        String preset = takePreset(Category.EFFECTS);
        if (preset != null) lastQuery = preset;
        search.method_1852(lastQuery);
        search.method_1863(text -> dirty = true);
        method_37063(search);
        // 18 is the search widget's height, followed by 6 pixels of spacing, so the first heading
        // starts below it.
        gridTop = y + 18 + 4 + 2; // below the search box plus spacing

        addDoneButton();
        // Builds the first set of tiles straight away, so they exist before any text change marks
        // the tab dirty.
        applyFilter();
    }

    private void applyFilter() {
        // The current text is saved as lastQuery, so a later init puts it back in the box.
        lastQuery = search.method_1882();
        // Trimmed and lower-cased with Locale.ROOT, so "  Rain " matches like "rain" whatever the
        // system locale is.
        String q = lastQuery.trim().toLowerCase(Locale.ROOT);
        // Matching uses the translated display name, not the key, so the search follows the
        // player's language.
        filtered = q.isEmpty() ? allToggles
                : allToggles.stream().filter(t ->
                class_2561.method_43471("setting.drophider." + t.key()).getString()
                        .toLowerCase(Locale.ROOT).contains(q)).toList();
        populate();
    }

    private final List<class_339> tiles = new ArrayList<>();
    /**
     * Each entry pairs a section index with the y where its heading text is drawn; both lists are
     * rebuilt on every populate call.
     */
    private final List<int[]> headings = new ArrayList<>();   // {section, y}

    private void populate() {
        // Tiles from the previous filter are removed from the screen before new ones are added,
        // otherwise they would pile up.
        for (class_339 t : tiles) method_37066(t);
        tiles.clear();
        headings.clear();
        int cols = TileGrid.cols(cw());
        int w = TileGrid.tileW(cw(), cols);
        int y = gridTop;
        for (int section = 0; section < 2; section++) {
            final int sec = section;
            List<ToggleDef> defs = filtered.stream().filter(d -> d.section() == sec).toList();
            // A section with no matches gets neither a heading nor any vertical space.
            if (defs.isEmpty()) continue;
            headings.add(new int[]{section, y});
            // 12 pixels are reserved for the heading text above the section's first tile row.
            y += 12;
            for (int i = 0; i < defs.size(); i++) {
                ToggleDef def = defs.get(i);
                // Tiles fill rows left to right, with 4 pixels between columns and 26 pixels per
                // row: with 3 columns, index 4 lands in column 1 of row 1.
                Tile tile = new Tile(gridLeft + (i % cols) * (w + 4), y + (i / cols) * 26, w,
                        new class_1799(def.icon()),
                        class_2561.method_43471("setting.drophider." + def.key()),
                        class_2561.method_43471("gui.multimod.effects.tile_hint"),
                        def.getter(), v -> {
                    def.setter().accept(v);
                    // Every click is saved immediately, so no separate apply step is needed.
                    DropHiderConfig.save();
                });
                tiles.add(method_37063(tile));
            }
            // Rounds the row count up and adds 6 pixels of gap: 7 tiles in 3 columns give 3 rows,
            // so y moves down by 84.
            y += ((defs.size() + cols - 1) / cols) * 26 + 6;
        }
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        // Headings are drawn in upper case, 2 pixels below their recorded y, and left-aligned with
        // the grid.
        for (int[] h : headings)
            g.method_51433(field_22793,
                    class_2561.method_43471("gui.multimod.effects.section." + h[0]).getString()
                            .toUpperCase(),
                    gridLeft, h[1] + 2, Theme.ACCENT_SOFT, false);
    }

    private static class_2561 label(ToggleDef def) {
        boolean state = def.getter().getAsBoolean();
        String text = def.onOff()
                ? (state ? "gui.drophider.on" : "gui.drophider.off")
                : (state ? "gui.drophider.hidden" : "gui.drophider.visible");
        boolean green = def.onOff() == state;
        return class_2561.method_43473()
                .method_10852(class_2561.method_43471("setting.drophider." + def.key()))
                .method_27693(": ")
                .method_10852(class_2561.method_43471(text).method_27692(green ? class_124.field_1060 : class_124.field_1061));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Re-filtering before super renders means the rebuilt tiles are drawn in the same frame
        // the text changed.
        if (dirty) {
            dirty = false;
            applyFilter();
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Placeholder hint drawn over the search box after the widgets.
        drawHint(graphics, search, "gui.drophider.search");
        // Shown only when the query matches no toggle; both sections are then skipped and no
        // headings are drawn.
        if (filtered.isEmpty())
            graphics.method_27534(field_22793, class_2561.method_43471("gui.drophider.no_results"),
                    cx(), gridTop + 20, 0xFFAAAAAA);
    }

}
