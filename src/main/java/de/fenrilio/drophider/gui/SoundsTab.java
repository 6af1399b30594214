/*
 * Browses and edits per-sound volumes. method_25426 builds the fixed controls and the list
 * geometry. refresh then picks the entries: a flat filter of the whole catalog when the search box
 * has text, otherwise the children of the last node in path. populate swaps in the slider and
 * side-button widgets for the current page. Search edits, paging, scrolling, reset and folder
 * navigation mostly just change page or path and set dirty, so the rebuild runs once at the start
 * of the next method_25394 call. rows, listTop, listLeft and listWidth must be set by method_25426
 * before refresh can lay out rows.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.SoundTree;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Sounds tab: browse the sound tree folder by folder, with a volume slider and a
 * preview (or drill-down) button per row. A search lists matching sounds flat.
 */
public class SoundsTab extends DropHiderTabScreen {
    /**
     * Folder stack from the top level down to the open node; empty means the root is shown. enter
     * rebuilds it whole, goUp pops one level.
     */
    private final List<SoundTree.Node> path = new ArrayList<>();
    /**
     * Nodes of the current view across all pages; starts as an empty list so pageCount works
     * before the first refresh.
     */
    private List<SoundTree.Node> entries = List.of();
    /**
     * Widgets populate added for the visible rows, kept so the next populate removes exactly these
     * and leaves the fixed controls alone.
     */
    private final List<class_339> rowWidgets = new ArrayList<>();

    private class_342 search;
    private class_4185 backButton, prevButton, nextButton;
    /**
     * Search text remembered so the next method_25426 call refills the box with it; refresh
     * updates it on every rebuild.
     */
    private String lastQuery = "";
    private int page = 0;
    /**
     * Handlers set this to ask for a refresh at the start of the next method_25394 call, which
     * clears it first.
     */
    private boolean dirty = false;
    private int rows, listTop, listLeft, listWidth;

    public SoundsTab(class_437 parent) {
        super(parent, Category.SOUNDS);
    }

    @Override
    protected void method_25426() {
        rowWidgets.clear();
        addTabs();

        int cx = cx();
        // The list is at most 320 wide and centred on cx: with cx 200 and cw 400, listWidth is 320
        // and listLeft is 40.
        listWidth = Math.min(320, cw());
        listLeft = cx - listWidth / 2;
        int y = ct();

        backButton = method_37063(FlatButton.of(class_2561.method_43471("gui.drophider.back"), b -> goUp())
                .bounds(listLeft, y, 60, 20).build());
        // The box sits between the 60-wide back and reset buttons with a 4-pixel gap on each side,
        // so it starts at listLeft+64 and is listWidth-128 wide.
        search = new class_342(this.field_22793, listLeft + 64, y + 1, listWidth - 128, 18,
                class_2561.method_43471("gui.drophider.search"));
        // A query preset for this category, when present, replaces the remembered one.
        String preset = takePreset(Category.SOUNDS);
        if (preset != null) lastQuery = preset;
        search.method_1852(lastQuery);
        // Any edit restarts at page 0 and defers the rebuild. goUp and enter clear the box to
        // leave search mode, and reach refresh through this callback.
        search.method_1863(s -> {
            page = 0;
            dirty = true;
        });
        method_37063(search);
        // After the config volumes are reset, dirty rebuilds the rows so each new slider rereads
        // its value from the config.
        method_37063(FlatButton.confirm3(class_2561.method_43471("gui.drophider.reset"), () -> {
            DropHiderConfig.resetVolumes();
            dirty = true;
        }).bounds(listLeft + listWidth - 60, y, 60, 20).build());

        // The list starts below the 20-high top row plus 16 pixels, which leaves room for the
        // caption drawn at listTop-12.
        listTop = y + 20 + 16;
        int bottomLimit = cb() - 36;
        // Each row takes 22 pixels (a 20-high widget plus a 2-pixel gap), with at least one row.
        // With listTop 60 and cb 300: (264-60)/22 = 9 rows.
        rows = Math.max(1, (bottomLimit - listTop) / 22);

        int by = cb() - 20;
        prevButton = method_37063(FlatButton.of(class_2561.method_43470("<"), b -> {
            page = Math.max(0, page - 1);
            dirty = true;
        }).bounds(cx - 130, by, 40, 20).build());
        addDoneButton();
        nextButton = method_37063(FlatButton.of(class_2561.method_43470(">"), b -> {
            // Clamped to the last page of the current entries.
            page = Math.min(page + 1, this.pageCount() - 1);
            dirty = true;
        }).bounds(cx + 90, by, 40, 20).build());

        // Fills entries and the row widgets right away, so the first frame already shows the list.
        refresh();
    }

    private boolean searching() {
        // Search mode means non-blank text, so a box holding only spaces still shows the folder
        // view; the null check covers calls before method_25426.
        return search != null && !search.method_1882().trim().isEmpty();
    }

    /** A search filters the whole sound catalog; otherwise the children of the current folder are listed. */
    private void refresh() {
        lastQuery = search.method_1882();
        // The query is trimmed and lowercased, then matched with contains against node.key as
        // stored.
        String q = lastQuery.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            entries = SoundTree.allNodes().stream().filter(n -> n.key.contains(q)).toList();
        } else {
            // The children are copied into a new list.
            SoundTree.Node cur = path.isEmpty() ? SoundTree.root() : path.get(path.size() - 1);
            entries = new ArrayList<>(cur.children.values());
        }
        // If entries shrank, page is pulled back to the last valid page.
        int maxPage = this.pageCount() - 1;
        if (this.page > maxPage) this.page = Math.max(0, maxPage);
        populate();
    }

    /** How many pages the current entries need at `this.rows` per page (empty list is one page). */
    private int pageCount() {
        if (entries.isEmpty()) return 1;
        // Ceiling division: 23 entries at 9 rows gives (23+8)/9 = 3 pages.
        return Math.max(1, (entries.size() + rows - 1) / rows);
    }

    private void goUp() {
        if (searching()) {
            // Leaving the search returns to the folder view.
            search.method_1852("");
            // Returns without touching path; clearing the box fires the search callback, which
            // sets dirty.
            return;
        }
        // At the root there is nothing to pop, so nothing is rebuilt.
        if (!path.isEmpty()) {
            path.remove(path.size() - 1);
            page = 0;
            dirty = true;
        }
    }

    private void enter(SoundTree.Node node) {
        // Rebuild the path from the node's parent folders down to the node itself.
        path.clear();
        // For namespace minecraft with segments [entity, cow] this looks up minecraft:entity, then
        // minecraft:entity.cow. Failed lookups are skipped, so path can be shorter than the node's
        // depth.
        for (int i = 1; i <= node.segments.size(); i++) {
            SoundTree.Node n = SoundTree.find(node.namespace + ":"
                    + String.join(".", node.segments.subList(0, i)));
            if (n != null) path.add(n);
        }
        page = 0;
        // Clearing the search fires the callback that sets dirty; otherwise dirty is set here, so
        // either branch leads to one refresh.
        if (searching()) search.method_1852("");
        else dirty = true;
    }

    private void populate() {
        // Removes only the previous rows, keeping the tabs, search box and buttons added in
        // method_25426.
        for (class_339 w : rowWidgets) this.method_37066(w);
        rowWidgets.clear();
        // With no entries, back stays usable only in search mode or below the root, and both
        // paging buttons are turned off.
        if (entries == null || entries.isEmpty()) {
            if (backButton != null) backButton.field_22763 = searching() || !path.isEmpty();
            if (prevButton != null) prevButton.field_22763 = false;
            if (nextButton != null) nextButton.field_22763 = false;
            return;
        }

        boolean flat = searching();
        int total = entries.size();
        // start is clamped to the last entry, so a stale page still shows rows. With 5 entries,
        // rows 9 and page 1: start = min(9, 4) = 4, end = 5, one row.
        int start = Math.min(page * rows, Math.max(0, total - 1));
        int end = Math.min(total, start + rows);

        for (int i = start; i < end && i < entries.size(); i++) {
            SoundTree.Node node = entries.get(i);
            // Nodes with children get a ">" drill-down button; leaves get a play button that
            // previews the sound.
            boolean group = node.hasChildren();
            int y = listTop + (i - start) * 22;
            // The slider leaves 26 pixels on the right for the 24-wide side button and a 2-pixel
            // gap.
            VolumeSlider slider = new VolumeSlider(listLeft, y, listWidth - 26, 20,
                    node.key, nodeLabel(node, flat));
            // group and node are captured per row, so each button acts on its own entry.
            class_4185 side = FlatButton.of(class_2561.method_43470(group ? ">" : "\u25B6"), b -> {
                        if (group) enter(node);
                        else preview(node);
                    })
                    .bounds(listLeft + listWidth - 24, y, 24, 20).build();
            this.method_37063(slider);
            this.method_37063(side);
            rowWidgets.add(slider);
            rowWidgets.add(side);
        }

        // Paging buttons follow the clamped page; next is off on the last page.
        if (backButton != null) backButton.field_22763 = flat || !path.isEmpty();
        if (prevButton != null) prevButton.field_22763 = page > 0;
        if (nextButton != null) nextButton.field_22763 = page < this.pageCount() - 1;
    }

    private static void preview(SoundTree.Node node) {
        // Nothing plays when the node has no soundId.
        if (node.soundId == null) return;
        class_3414 event = class_3414.method_47908(node.soundId);
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(event, 1.0F));
    }

    private static net.minecraft.class_2561 nodeLabel(SoundTree.Node node, boolean flat) {
        String last = node.lastSegment();
        String ns = node.namespace;
        // Search results show the full key with a leading minecraft: removed, e.g.
        // minecraft:entity.cow.ambient becomes entity.cow.ambient.
        if (flat) return net.minecraft.class_2561.method_43470(node.key.startsWith("minecraft:")
                ? node.key.substring("minecraft:".length()) : node.key);
        int depth = node.segments.size();
        if (depth == 1) {
            // Top-level folder: translated category name, falling back to the (namespaced, if not vanilla) segment.
            return net.minecraft.class_2561.method_48321("sound.drophider.group." + last,
                    ns.equals("minecraft") ? last : ns + ":" + last);
        }
        if (depth == 2) {
            String top = node.segments.get(0);
            // Second-level nodes under entity, block or item use the key top.namespace.last, e.g.
            // entity.minecraft.cow, with the bare segment as fallback.
            if (top.equals("entity") || top.equals("block") || top.equals("item")) {
                return net.minecraft.class_2561.method_48321(
                        top + "." + ns + "." + last, last);
            }
        }
        // Any other node shows its last segment as it is.
        return net.minecraft.class_2561.method_43470(last);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The deferred rebuild runs before super draws, so the new rows appear in this same frame.
        if (dirty) {
            dirty = false;
            refresh();
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        drawHint(graphics, search, "gui.drophider.search");
        // Above the list: the result count in search mode, otherwise the breadcrumb of path.
        String where = searching()
                ? net.minecraft.class_2561.method_43469("gui.drophider.search_results", entries.size()).getString()
                : pathString();
        graphics.method_27535(this.field_22793, net.minecraft.class_2561.method_43470(where), listLeft, listTop - 12, 0xFFAAAAAA);
        // The page number is 1-based: page 0 of 3 reads as 1 and 3 in the translation arguments.
        graphics.method_27534(this.field_22793, net.minecraft.class_2561.method_43469("gui.drophider.page", page + 1, this.pageCount()),
                this.cx(), cb() - 31, 0xFFAAAAAA);
    }

    private String pathString() {
        // The root shows a translated label; deeper levels join segments with " > ", e.g. entity >
        // cow.
        if (path.isEmpty()) return net.minecraft.class_2561.method_43471("gui.drophider.root").getString();
        StringBuilder sb = new StringBuilder();
        for (SoundTree.Node n : path) {
            if (sb.length() > 0) sb.append(" > ");
            sb.append(n.lastSegment());
        }
        return sb.toString();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up goes back a page and wheel down goes forward, clamped like the buttons. The
        // event is consumed in every case, including zero scroll.
        if (scrollY > 0) {
            page = Math.max(0, page - 1);
            dirty = true;
        } else if (scrollY < 0) {
            page = Math.min(page + 1, this.pageCount() - 1);
            dirty = true;
        }
        return true;
    }

    /** Per-sound volume slider; the slider value is half the volume, shown as a percentage of the volume. */
    private static final class VolumeSlider extends class_357 {
        private final String key;
        private final net.minecraft.class_2561 label;

        VolumeSlider(int x, int y, int width, int height, String key, net.minecraft.class_2561 label) {
            // The slider starts at half the stored volume, so a volume of 1.0 starts at 0.5.
            super(x, y, width, height, net.minecraft.class_2561.method_43473(),
                    DropHiderConfig.getVolume(key) / 2.0);
            this.key = key;
            this.label = label;
            this.method_25346();
        }

        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            int x = this.method_46426(), y = this.method_46427();
            int w = this.method_25368(), h = this.method_25364();
            boolean hover = this.method_49606() || this.method_25370();
            Theme.box(graphics, x, y, w, h, Theme.BUTTON_OFF,
                    hover ? Theme.ACCENT : 0xFF454852);
            // Fill and knob scale with field_22753. At 0.5 on a 100-wide slider the fill is
            // round(98*0.5) = 49 pixels and the knob starts at x+47.
            int fillW = (int) Math.round((w - 2) * this.field_22753);
            graphics.method_25294(x + 1, y + 1, x + 1 + fillW, y + h - 1, 0x403FB6C4);
            int knob = x + (int) Math.round((w - 6) * this.field_22753);
            graphics.method_25294(knob, y + 1, knob + 6, y + h - 1,
                    hover ? 0xFFDDF8FB : 0xFFB9C2CC);
            class_327 font = net.minecraft.class_310.method_1551().field_1772;
            graphics.method_27534(font, this.method_25369(), x + w / 2, y + (h - 8) / 2, Theme.TEXT);
        }

        @Override
        protected void method_25346() {
            // label is unset until the constructor assigns it; the constructor's own call at its
            // end builds the first message.
            if (label == null) return;
            // The doubled value passes through snapVolume before it becomes a percentage, so the
            // label shows the snapped volume.
            int pct = Math.round(DropHiderConfig.snapVolume((float) (this.field_22753 * 2.0)) * 100f);
            this.method_25355(net.minecraft.class_2561.method_43473()
                    .method_10852(label).method_27693(": " + pct + "%"));
        }

        @Override
        protected void method_25344() {
            // The raw doubled value is stored under this row's key, without snapping.
            DropHiderConfig.setVolume(key, (float) (this.field_22753 * 2.0));
        }
    }
}
