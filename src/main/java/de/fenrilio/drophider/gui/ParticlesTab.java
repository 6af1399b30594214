/*
 * Lets the player hide particle types: one tile switches all particles, a search field filters the
 * full id list by substring, and a paged grid of tiles switches single ids. Typing, the arrow
 * buttons and the scroll wheel only change page and set a dirty flag. The next render runs
 * applyFilter, which rebuilds the filtered list, clamps the page, and has populate recreate only
 * the current page's tiles. Grid rows, columns and cell width come from init, and pageCount
 * depends on them, so init must run before any paging. Every tile writes its setting and saves the
 * config immediately.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Tile;
import de.fenrilio.drophider.gui.ui.TileGrid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Partikelfilter mit Suchleiste und seitenweisem Kachelraster. */
public class ParticlesTab extends DropHiderTabScreen {
    /**
     * Read once when the screen is built; with an empty query, filtered is this same list.
     */
    private final List<class_2960> allParticles = DropHiderConfig.allParticleIds();
    private List<class_2960> filtered = allParticles;

    /**
     * These two lists run in parallel: the tiles on the current page and their ids, at the same
     * index, both rebuilt by populate.
     */
    private final List<class_339> particleButtons = new ArrayList<>();
    private final List<class_2960> particleButtonIds = new ArrayList<>();
    private class_4185 allButton;
    private class_342 search;
    private class_4185 prevButton;
    private class_4185 nextButton;
    /**
     * Kept across re-init so the search text survives a resize; a preset taken for this category
     * replaces it.
     */
    private String lastQuery = "";
    /**
     * Zero-based page index; it is shown one-based in the page label.
     */
    private int page = 0;

    /**
     * Set by the search responder, the arrow buttons and scrolling, and consumed at the start of
     * the next render call.
     */
    private boolean dirty = false;
    private int cols, rows, cellW, gridLeft, gridTop;

    public ParticlesTab(class_437 parent) { super(parent, Category.PARTICLES); }

    @Override
    protected void method_25426() {
        this.particleButtons.clear();
        this.particleButtonIds.clear();
        addTabs();

        int cx = cx();
        int contentW = cw();
        int left = cx - contentW / 2;
        int y = ct();

        // The all-particles tile is at most 170 px wide or half the content width; the search
        // field takes the rest after a 4 px gap.
        int allW = Math.min(170, contentW / 2);
        this.method_37063(new Tile(left, y - 1, allW, new class_1799(class_1802.field_8183),
                class_2561.method_43471("setting.drophider.all_particles"), class_2561.method_43471("gui.multimod.effects.tile_hint"),
                DropHiderConfig::areAllParticlesHidden,
                v -> { DropHiderConfig.setAllParticlesHidden(v); DropHiderConfig.save(); }));

        this.search = new class_342(this.field_22793, left + allW + 4, y + 1, contentW - allW - 4, 18,
                class_2561.method_43471("gui.drophider.search"));
        String preset = takePreset(Category.PARTICLES);
        if (preset != null) this.lastQuery = preset;
        this.search.method_1852(this.lastQuery);
        // Any text change sends the list back to the first page.
        this.search.method_1863(text -> { this.page = 0; this.dirty = true; }); // beim nächsten Rendern neu filtern
        this.method_37063(this.search);

        // Raster innerhalb der begrenzten Seitenhöhe
        this.gridTop = y + 20 + 4 + 2;
        int bottomLimit = cb() - 36;
        // Each tile row is 26 px tall, with at least one row: gridTop 60 and bottomLimit 300 give
        // 240 / 26 = 9 rows.
        this.rows = Math.max(1, (bottomLimit - this.gridTop) / 26);
        this.cols = TileGrid.cols(cw());
        this.cellW = TileGrid.tileW(cw(), this.cols);
        this.gridLeft = cl();

        // Paging buttons sit 20 px above the bottom; the page label at cb() - 31 and the grid
        // limit at cb() - 36 stay clear of them.
        int by = cb() - 20;
        this.prevButton = this.method_37063(FlatButton.of(class_2561.method_43470("<"), b -> {
            this.page = Math.max(0, this.page - 1); this.dirty = true;
        }).bounds(cx - 130, by, 40, 20).build());
        this.addDoneButton();
        this.nextButton = this.method_37063(FlatButton.of(class_2561.method_43470(">"), b -> {
            // Clamped to the last page so that further clicks past the end do nothing.
            this.page = Math.min(this.page + 1, this.pageCount() - 1); this.dirty = true;
        }).bounds(cx + 90, by, 40, 20).build());

        // Runs last because populate sets the active state of prevButton and nextButton, which
        // must already exist.
        this.applyFilter();
    }

    private void applyFilter() {
        // Reads the live field text so lastQuery matches what is shown when init runs again.
        this.lastQuery = this.search.method_1882();
        String q = this.lastQuery.trim().toLowerCase(Locale.ROOT);
        // The lowercased query is matched anywhere in the full namespace:path string, so a
        // namespace alone also matches.
        this.filtered = q.isEmpty() ? allParticles
                : allParticles.stream().filter(id -> id.toString().contains(q)).toList();
        // Pulls the page back when the filter shrinks: on page 5 with a new result of 2 pages,
        // page becomes 1.
        this.page = Math.max(0, Math.min(this.page, this.pageCount() - 1));
        populate();
    }

    private int pageCount() {
        int pageSize = this.rows * this.cols;
        // Ceiling division with a floor of one: 45 ids at 20 per page give 3 pages, and an empty
        // result still counts as one page, so the clamp above never goes below zero.
        return Math.max(1, (this.filtered.size() + pageSize - 1) / pageSize);
    }

    /** Baut nur die Kacheln der aktuellen Seite neu auf. */
    private void populate() {
        // Removes the previous page's tiles from the screen before building the new ones.
        for (class_339 b : this.particleButtons) this.method_37066(b);
        this.particleButtons.clear();
        this.particleButtonIds.clear();

        int pageSize = this.rows * this.cols;
        int start = this.page * pageSize;
        int end = Math.min(this.filtered.size(), start + pageSize);
        for (int i = start; i < end; i++) {
            int idx = i - start;
            class_2960 id = this.filtered.get(i);
            // Ids in the minecraft namespace show only their path; all others show the full id.
            String name = id.method_12836().equals("minecraft") ? id.method_12832() : id.toString();
            // The column is idx % cols and the row is idx / cols, with a 4 px horizontal gap and a
            // 26 px row pitch; with 4 columns, idx 6 lands in column 2 of row 1.
            Tile button = new Tile(this.gridLeft + (idx % this.cols) * (this.cellW + 4), this.gridTop + (idx / this.cols) * 26, this.cellW, null,
                    class_2561.method_43470(name), null,
                    () -> DropHiderConfig.isParticleHidden(id),
                    v -> { DropHiderConfig.setParticleHidden(id, v); DropHiderConfig.save(); });
            this.method_37063(button);
            this.particleButtons.add(button);
            this.particleButtonIds.add(id);
        }

        // Arrows are disabled at the ends, so the first page has no back arrow and the last page
        // has no forward arrow.
        this.prevButton.field_22763 = this.page > 0;
        this.nextButton.field_22763 = this.page < this.pageCount() - 1;
    }

    private void refreshLabels() {
        // Kacheln tragen ihren Status selbst
    }

    private static class_2561 allLabel() {
        boolean hidden = DropHiderConfig.areAllParticlesHidden();
        return class_2561.method_43473()
                .method_10852(class_2561.method_43471("setting.drophider.all_particles"))
                .method_27693(": ")
                .method_10852(class_2561.method_43471(hidden ? "gui.drophider.hidden" : "gui.drophider.visible")
                        .method_27692(hidden ? class_124.field_1061 : class_124.field_1060));
    }

    private static class_2561 particleLabel(class_2960 id) {
        String name = id.method_12836().equals("minecraft") ? id.method_12832() : id.toString();
        return class_2561.method_43470(name).method_27692(DropHiderConfig.isParticleHidden(id) ? class_124.field_1061 : class_124.field_1060);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Filtering runs before the base render so the rebuilt tiles already appear in this frame.
        if (this.dirty) { this.dirty = false; this.applyFilter(); }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        drawHint(graphics, this.search, "gui.drophider.search");
        graphics.method_27534(this.field_22793, class_2561.method_43469("gui.drophider.page", this.page + 1, this.pageCount()),
                cx(), cb() - 31, 0xFFAAAAAA);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up goes back a page and scrolling down goes forward, clamped the same way as
        // the buttons; the event is always consumed, even when the page does not change.
        if (scrollY > 0) { this.page = Math.max(0, this.page - 1); this.dirty = true; }
        else if (scrollY < 0) { this.page = Math.min(this.page + 1, this.pageCount() - 1); this.dirty = true; }
        return true;
    }
}
