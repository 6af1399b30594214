package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.ahprice.TooltipExtra;
import de.fenrilio.drophider.ahprice.Values;
import de.fenrilio.drophider.chesttracker.ChestHighlight;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import de.fenrilio.drophider.chesttracker.ItemCategory;
import de.fenrilio.drophider.chesttracker.ItemComponentCodec;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.storage.WorldKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.joml.Matrix3x2fStack;

/** Grid of unique tracked items, paged, with search and a world filter. */
public class ChestTrackerTab extends DropHiderTabScreen {

    private static final int CELL = 36;
    private static final int CELL_GAP = 2;
    private static final ItemCategory[] CATEGORIES = ItemCategory.values();

    private List<ChestTrackerManager.ItemOverview> entries = List.of();
    private final List<ChestTrackerManager.ItemOverview> cellEntries = new ArrayList<>();
    private final List<class_1799> cellStacks = new ArrayList<>();
    private final List<class_4185> cellButtons = new ArrayList<>();
    private class_342 search;
    private ItemCategory activeCategory = ItemCategory.ALL;
    private class_4185 prevButton;
    private class_4185 nextButton;
    private WorldKey selectedWorld;
    private class_4185 filterButton;
    private boolean filterOpen = false;
    private List<ChestTrackerManager.KnownWorld> filterOptions = List.of();
    private final List<int[]> filterOptionBounds = new ArrayList<>();
    private class_4185 clearButton;
    private class_4185 confirmButton;
    private class_4185 cancelButton;
    private boolean confirmingClear = false;

    private String lastQuery = "";
    private String status = "";
    private int page = 0;
    private int cols;
    private int rows;
    private int gridLeft;
    private int gridTop;

    /** true = nach Lagerwert absteigend sortieren, false = nach Stückzahl. */
    private static boolean sortByValue = false;
    private class_4185 sortButton;
    /** Top-Liste: Kisten nach Gesamtwert statt Item-Grid. */
    private boolean topMode;
    private class_4185 topButton;
    private record TopChest(String label, String dimension, class_2338 pos, double value, int items) {}
    private List<TopChest> topChests = List.of();
    private final List<int[]> topBounds = new ArrayList<>(); // x,y,w,h,index
    private double totalValue = 0;

    public ChestTrackerTab(class_437 parent) {
        super(parent, Category.CHESTTRACKER);
    }

    @Override
    protected void method_25426() {
        addTabs();
        if (!Database.isAvailable()) {
            Database.init();
        }
        this.selectedWorld = WorldKey.current(this.field_22787);
        invalidateCaches();

        int gridWidth = Math.min(340, cw());
        this.cols = Math.max(1, (gridWidth + CELL_GAP) / (CELL + CELL_GAP));
        gridWidth = cols * (CELL + CELL_GAP) - CELL_GAP;
        this.gridLeft = cl() + (cw() - gridWidth) / 2;

        // Search bar with filter button
        int filterWidth = Math.min(100, gridWidth / 3);
        int searchWidth = gridWidth - filterWidth - 4;
        this.search = new class_342(this.field_22793, gridLeft, ct(), searchWidth, 18, class_2561.method_43471("gui.drophider.search"));
        this.search.method_1852(lastQuery);
        this.search.method_1863(text -> {
            page = 0;
            refresh();
        });
        method_37063(search);

        this.filterButton = method_37063(FlatButton.of(filterButtonLabel(), b -> {
            filterOptions = withCurrentWorld(ChestTrackerManager.listKnownWorlds());
            filterOpen = !filterOpen;
        }).bounds(gridLeft + searchWidth + 4, ct(), filterWidth, 18).build());

        // Category chips
        int catY = ct() + 18 + 4;
        List<class_2561> catLabels = new ArrayList<>();
        for (ItemCategory category : CATEGORIES) {
            catLabels.add(class_2561.method_43471("gui.drophider.category." + category.key));
        }
        ChipBar chipBar = method_37063(new ChipBar(gridLeft, catY, gridWidth, catLabels,
                () -> activeCategory.ordinal(), i -> {
                    activeCategory = CATEGORIES[i];
                    page = 0;
                    refresh();
                }));
        this.gridTop = catY + chipBar.method_25364() + 6;

        int bottomLimit = cb() - 36;
        this.rows = Math.max(1, (bottomLimit - gridTop) / (CELL + CELL_GAP));

        // Navigation buttons: <  ... (centered Done) ...  >
        int cx = cx();
        int by = cb() - 20;
        this.prevButton = method_37063(FlatButton.of(class_2561.method_43470("<"), b -> changePage(-1))
                .bounds(cx - 110, by, 40, 20).build());
        addDoneButton();                                 // Mitte: EXIT
        this.nextButton = method_37063(FlatButton.of(class_2561.method_43470(">"), b -> changePage(1))
                .bounds(cx + 70, by, 40, 20).build());

        // Toolbar links: Anzahl/Wert-Sortierung und Top-Liste im freien Platz neben '<'.
        int bw = Math.max(40, Math.min(58, (cx - 110 - cl() - 8) / 2));
        this.sortButton = method_37063(FlatButton.of(sortLabel(), b -> {
                    sortByValue = !sortByValue;
                    b.method_25355(sortLabel());
                    page = 0;
                    refresh();
                }).bounds(cl(), by, bw, 20).build());
        this.topButton = method_37063(FlatButton.of(topLabel(), b -> {
                    topMode = !topMode;
                    b.method_25355(topLabel());
                    if (topMode) { computeTop(); }
                    populate();
                }).bounds(cl() + bw + 3, by, bw, 20).build());

        // Datenbank leeren (zweistufige Bestätigung), ganz unten rechts am inneren Rand.
        int clearX = cl() + cw() - 67;
        this.clearButton = method_37063(FlatButton.confirm3(
                class_2561.method_43471("gui.drophider.chesttracker.database.clear"), () -> {
                    ChestTrackerManager.clearWorld(selectedWorld.key());
                    invalidateCaches();
                    ChestHighlight.clear();
                    this.status = class_2561.method_43469("gui.drophider.chesttracker.cleared", selectedWorld.label()).getString();
                    refresh();
                }).bounds(clearX, by, 65, 20).build());
        this.confirmButton = method_37063(FlatButton.of(
                class_2561.method_43471("gui.drophider.chesttracker.database.confirm"), b -> {
                    ChestTrackerManager.clearWorld(selectedWorld.key());
                    invalidateCaches();
                    ChestHighlight.clear();
                    this.status = class_2561.method_43469("gui.drophider.chesttracker.cleared", selectedWorld.label()).getString();
                    setConfirmMode(false);
                    refresh();
                }).bounds(clearX, by, 32, 20).build());
        this.cancelButton = method_37063(FlatButton.of(
                class_2561.method_43471("gui.drophider.chesttracker.database.deny"), b -> setConfirmMode(false))
                .bounds(clearX + 35, by, 32, 20).build());
        setConfirmMode(false);

        refresh();
    }

    private static class_2561 sortLabel() {
        return class_2561.method_43471(sortByValue ? "gui.drophider.chesttracker.sort_value" : "gui.drophider.chesttracker.sort_count");
    }

    private class_2561 topLabel() {
        return class_2561.method_43471(topMode ? "gui.drophider.chesttracker.items" : "gui.drophider.chesttracker.top");
    }

    /** Stückwert eines Items (inkl. Inhalt), gecacht; NaN wenn unbekannt. */
    private double unitValue(String itemId, String components) {
        return UNIT_CACHE.computeIfAbsent(itemId + "\u0000" + components, k -> {
            var id = class_2960.method_12829(itemId);
            var item = id != null ? class_7923.field_41178.method_10223(id).map(class_6880.class_6883::comp_349).orElse(null) : null;
            if (item == null || field_22787.field_1687 == null) {
                return Double.NaN;
            }
            var stack = ItemComponentCodec.decodeOrPlain(components, item, field_22787.field_1687.method_30349());
            if (stack.method_7960()) {
                return Double.NaN;
            }
            stack.method_7939(1);
            var v = Values.unit(stack);
            double inner = Values.contents(stack, null);
            if (v == null && inner <= 0) {
                return Double.NaN;
            }
            return (v == null ? 0 : v.unit()) + inner;
        });
    }

    private static final Map<String, Double> UNIT_CACHE = new HashMap<>();

    // ===== Kisten-Top-Ansicht =====

    private double valueOf(ChestTrackerManager.ItemOverview entry) {
        double unit = unitValue(entry.itemId(), entry.components());
        return Double.isNaN(unit) ? Double.NaN : unit * entry.totalCount();
    }

    private void computeTop() {
        // Werte je Kiste billig über unitValue(Item) statt teurer Tooltips.
        Map<Long, Object[]> agg = new HashMap<>();
        for (ChestTrackerManager.ContainerItem ci : ChestTrackerManager.containerItems(selectedWorld.key())) {
            Object[] a = agg.computeIfAbsent(ci.containerId(), k -> new Object[]{ci, 0.0, 0});
            double unit = unitValue(ci.itemId(), ci.components());
            if (!Double.isNaN(unit)) {
                a[1] = (Double) a[1] + unit * ci.count();
            }
            a[2] = (Integer) a[2] + ci.count();
        }
        List<TopChest> out = new ArrayList<>();
        for (Object[] a : agg.values()) {
            ChestTrackerManager.ContainerItem ci = (ChestTrackerManager.ContainerItem) a[0];
            if ((Double) a[1] <= 0) {
                continue;
            }
            String label = (ci.label() != null && !ci.label().isBlank()) ? ci.label() : I18n.t("Behälter");
            out.add(new TopChest(label, ci.dimension(),
                    new class_2338(ci.x(), ci.y(), ci.z()), (Double) a[1], (Integer) a[2]));
        }
        out.sort((x, y) -> Double.compare(y.value(), x.value()));
        topChests = out.size() > 50 ? out.subList(0, 50) : out;
    }

    private void setConfirmMode(boolean confirming) {
        this.confirmingClear = confirming;
        if (clearButton != null) {
            clearButton.field_22764 = !confirming;
        }
        if (confirmButton != null) {
            confirmButton.field_22764 = confirming;
        }
        if (cancelButton != null) {
            cancelButton.field_22764 = confirming;
        }
    }

    private class_2561 filterButtonLabel() {
        String sub = selectedWorld.getSubServerName();
        String text;
        if (!sub.isEmpty()) {
            text = sub;
        } else if (selectedWorld.key().equals("singleplayer")) {
            text = "SP";
        } else {
            text = "Server";
        }
        return class_2561.method_43470("▾ " + text);
    }

    private List<ChestTrackerManager.KnownWorld> withCurrentWorld(List<ChestTrackerManager.KnownWorld> known) {
        WorldKey current = WorldKey.current(this.field_22787);
        for (ChestTrackerManager.KnownWorld w : known) {
            if (w.key().equals(current.key())) {
                return known;
            }
        }
        List<ChestTrackerManager.KnownWorld> withCurrent = new ArrayList<>();
        withCurrent.add(new ChestTrackerManager.KnownWorld(current.key(), current.label(), 0));
        withCurrent.addAll(known);
        return withCurrent;
    }

    private class_2561 categoryLabel(ItemCategory category) {
        class_2561 text = class_2561.method_43471("gui.drophider.category." + category.key);
        return category == activeCategory ? text.method_27661().method_27695(new class_124[]{class_124.field_1054, class_124.field_1073}) : text;
    }

    private static final Map<String, List<ChestTrackerManager.ItemOverview>> OVERVIEW_CACHE = new HashMap<>();
    private static final Map<String, class_1799> STACK_CACHE = new HashMap<>();
    private static final Map<String, ItemCategory> CATEGORY_CACHE = new HashMap<>();
    private static Object stackRegs;

    /** Verwirft die gecachten Übersichten und Stückwerte. */
    static void invalidateCaches() {
        OVERVIEW_CACHE.clear();
        UNIT_CACHE.clear();
    }

    private void refresh() {
        this.lastQuery = search.method_1882();
        // Eine DB-Abfrage pro Welt und Suchtext (gecacht); Filterung/Sortierung im Speicher.
        String cacheKey = selectedWorld.key() + "\u0000" + lastQuery.trim().toLowerCase(Locale.ROOT);
        List<ChestTrackerManager.ItemOverview> all = OVERVIEW_CACHE.computeIfAbsent(cacheKey, k -> ChestTrackerManager.overview(selectedWorld.key(), lastQuery));
        if (activeCategory == ItemCategory.ALL) {
            this.entries = all;
        } else {
            List<ChestTrackerManager.ItemOverview> filtered = new ArrayList<>();
            for (ChestTrackerManager.ItemOverview entry : all) {
                ItemCategory cat = CATEGORY_CACHE.computeIfAbsent(entry.groupKey(), k -> ItemCategory.classify(entry.itemId(), resolveStack(entry)));
                if (cat == activeCategory) {
                    filtered.add(entry);
                }
            }
            this.entries = filtered;
        }
        if (sortByValue) {
            List<ChestTrackerManager.ItemOverview> sorted = new ArrayList<>(entries);
            sorted.sort((a, b) -> {
                double va = valueOf(a);
                double vb = valueOf(b);
                return Double.compare(Double.isNaN(vb) ? -1 : vb, Double.isNaN(va) ? -1 : va);
            });
            this.entries = sorted;
        }
        // Lagergesamtwert aus den Zeilenwerten (ohne Tooltip-Resolve).
        this.totalValue = 0;
        for (ChestTrackerManager.ItemOverview e : entries) {
            double v = valueOf(e);
            if (!Double.isNaN(v)) {
                totalValue += v;
            }
        }
        this.page = Math.max(0, Math.min(page, pageCount() - 1));
        if (topMode) {
            computeTop();
        }
        populate();
    }

    /** ItemStack-Decode pro Eintrag gecacht; der Cache wird bei neuen Registries verworfen. */
    private class_1799 resolveStack(ChestTrackerManager.ItemOverview entry) {
        if (field_22787.field_1687 != null && field_22787.field_1687.method_30349() != stackRegs) {
            STACK_CACHE.clear();
            stackRegs = field_22787.field_1687.method_30349();
        }
        return STACK_CACHE.computeIfAbsent(entry.groupKey() + "\u0000" + entry.components(), k -> decodeStack(entry));
    }

    private class_1799 decodeStack(ChestTrackerManager.ItemOverview entry) {
        var id = class_2960.method_12829(entry.itemId());
        var item = id != null ? class_7923.field_41178.method_10223(id).map(class_6880.class_6883::comp_349).orElse(null) : null;
        if (item == null) {
            return class_1799.field_8037;
        }
        if (field_22787.field_1687 == null) {
            return new class_1799(item);
        }
        return ItemComponentCodec.decodeOrPlain(entry.components(), item, field_22787.field_1687.method_30349());
    }

    private int pageCount() {
        int pageSize = rows * cols;
        return Math.max(1, (entries.size() + pageSize - 1) / pageSize);
    }

    private void changePage(int delta) {
        this.page = Math.max(0, Math.min(page + delta, pageCount() - 1));
        populate();
    }

    private void populate() {
        cellEntries.clear();
        cellStacks.clear();
        cellButtons.clear();
        // Top-Modus rendert eine Rangliste statt Item-Zellen.
        int pageSize = rows * cols;
        int start = page * pageSize;
        int end = topMode ? start : Math.min(entries.size(), start + pageSize);
        for (int i = start; i < end; i++) {
            int idx = i - start;
            int col = idx % cols;
            int row = idx / cols;
            ChestTrackerManager.ItemOverview entry = entries.get(i);
            int x = gridLeft + col * (CELL + CELL_GAP);
            int y = gridTop + row * (CELL + CELL_GAP);
            cellEntries.add(entry);
            cellStacks.add(resolveStack(entry));
            // Button as hit area; the hover check drives the tooltip
            class_4185 b = FlatButton.of(class_2561.method_43473(), btn -> {}).bounds(x, y, CELL, CELL).build();
            cellButtons.add(b);
        }
        prevButton.field_22763 = page > 0;
        nextButton.field_22763 = page < pageCount() - 1;
    }

    private int cellAt(double mouseX, double mouseY) {
        for (int i = 0; i < cellButtons.size(); i++) {
            class_4185 b = cellButtons.get(i);
            if (mouseX >= b.method_46426() && mouseX < b.method_46426() + b.method_25368()
                    && mouseY >= b.method_46427() && mouseY < b.method_46427() + b.method_25364()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Filter dropdown clicks handled first
        if (filterOpen && click.method_74245() == 0) {
            for (int i = 0; i < filterOptionBounds.size(); i++) {
                int[] b = filterOptionBounds.get(i);
                if (click.comp_4798() >= b[0] && click.comp_4798() < b[0] + b[2]
                        && click.comp_4799() >= b[1] && click.comp_4799() < b[1] + b[3]) {
                    ChestTrackerManager.KnownWorld chosen = filterOptions.get(i);
                    this.selectedWorld = new WorldKey(chosen.key(), chosen.displayLabel());
                    this.filterButton.method_25355(filterButtonLabel());
                    this.filterOpen = false;
                    page = 0;
                    refresh();
                    return true;
                }
            }
            filterOpen = false;
        }
        // Top-Modus: Klick auf eine Kiste in der Rangliste zeigt sie an
        // (über die Bounds der gerenderten Zeilen).
        if (click.method_74245() == 0 && topMode) {
            for (int[] b : topBounds) {
                if (click.comp_4798() >= b[0] && click.comp_4798() < b[0] + b[2]
                        && click.comp_4799() >= b[1] && click.comp_4799() < b[1] + b[3]) {
                    TopChest t = topChests.get(b[4]);
                    ChestHighlight.set("", t.label(), t.dimension(), List.of(t.pos()));
                    this.method_25419(); // zurück ins Spiel -> Kiste leuchtet
                    return true;
                }
            }
        }
        if (click.method_74245() == 0) {
            int index = cellAt(click.comp_4798(), click.comp_4799());
            if (index >= 0) {
                onPick(cellEntries.get(index));
                return true;
            }
        }
        return super.method_25402(click, doubleClick);
    }

    private void onPick(ChestTrackerManager.ItemOverview entry) {
        List<ChestTrackerManager.ItemLocation> locations = ChestTrackerManager.locations(selectedWorld.key(), entry.groupKey());
        if (locations.isEmpty()) {
            return;
        }
        String dimension = field_22787.field_1687 != null
                ? field_22787.field_1687.method_27983().method_29177().toString()
                : locations.get(0).dimension();
        List<class_2338> positions = new ArrayList<>();
        for (ChestTrackerManager.ItemLocation loc : locations) {
            if (loc.dimension().equals(dimension)) {
                positions.add(new class_2338(loc.x(), loc.y(), loc.z()));
            }
        }
        if (positions.isEmpty()) {
            for (ChestTrackerManager.ItemLocation loc : locations) {
                positions.add(new class_2338(loc.x(), loc.y(), loc.z()));
            }
            dimension = locations.get(0).dimension();
        }
        ChestHighlight.set(entry.groupKey(), entry.displayName(), dimension, positions);
        this.method_25419();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        drawHint(graphics, search, "gui.drophider.search");

        if (!Database.isAvailable()) {
            graphics.method_27534(this.field_22793, class_2561.method_43471("gui.drophider.db_unavailable").method_27692(class_124.field_1061), cx(), gridTop + 20, -1);
        } else if (entries.isEmpty() && !topMode) {
            class_2561 msg = class_2561.method_43471(lastQuery.isBlank() && activeCategory == ItemCategory.ALL
                    ? "gui.drophider.chesttracker.hint" : "gui.drophider.chesttracker.empty");
            graphics.method_27534(this.field_22793, msg, cx(), gridTop + 20, 0xFFAAAAAA);
        }

        // Render the cell, then the item with its compact count.
        int hoveredIndex = cellAt(mouseX, mouseY);
        for (int i = 0; i < cellButtons.size(); i++) {
            class_4185 button = cellButtons.get(i);
            button.method_25394(graphics, mouseX, mouseY, partialTick);
            class_1799 stack = cellStacks.get(i);
            if (!stack.method_7960()) {
                int x = button.method_46426() + 10;
                int y = button.method_46427() + 10;
                graphics.method_51427(stack, x, y);
                graphics.method_51432(this.field_22793, stack, x, y, countText(cellEntries.get(i).totalCount()));

                // Lagerwert klein in Akzentfarbe, oben mittig in der Zelle.
                double value = valueOf(cellEntries.get(i));
                if (!Double.isNaN(value)) {
                    String v = MarketPrices.money(value, true);
                    Matrix3x2fStack pose = graphics.method_51448();
                    pose.pushMatrix();
                    pose.translate(button.method_46426() + 18f, button.method_46427() + 3f);
                    pose.scale(0.5f, 0.5f);
                    graphics.method_51433(this.field_22793, v, -this.field_22793.method_1727(v) / 2, 0, Theme.ACCENT, false);
                    pose.popMatrix();
                }
            }
        }

        if (topMode) {
            renderTop(graphics, mouseX, mouseY);
        }
        // Gesamter Lagerwert, rechtsbündig über der Navigation.
        if (totalValue > 0 && !topMode) {
            String total = I18n.t("Gesamtwert: ")
                    + MarketPrices.money(totalValue, true);
            graphics.method_51433(this.field_22793, total, cl() + cw() - this.field_22793.method_1727(total), cb() - 31, Theme.ACCENT, false);
        }

        if (hoveredIndex >= 0 && !cellStacks.get(hoveredIndex).method_7960()) {
            // Serverlist BEFORE the tooltip so it doesn't overlap (tooltip has higher z-order)
            ChestTrackerManager.ItemOverview hoveredEntry = cellEntries.get(hoveredIndex);
            renderServerInfoBox(graphics, hoveredEntry);

            class_1799 stack = cellStacks.get(hoveredIndex);
            List<class_2561> extra = new ArrayList<>();
            extra.add(class_2561.method_43470(I18n.t("Im Lager: ") + hoveredEntry.totalCount()
                    + I18n.t(" Stück in ") + hoveredEntry.containerCount()
                    + (hoveredEntry.containerCount() == 1 ? I18n.t(" Kiste") : I18n.t(" Kisten"))).method_27692(class_124.field_1080));
            double value = valueOf(hoveredEntry);
            if (!Double.isNaN(value)) {
                extra.add(class_2561.method_43470(I18n.t("Lagerwert: ")).method_27692(class_124.field_1054)
                        .method_10852(class_2561.method_43470(MarketPrices.money(value, true)).method_27692(class_124.field_1065)));
            }
            TooltipExtra.set(stack, extra);
            graphics.method_51446(this.field_22793, stack, mouseX, mouseY);
            TooltipExtra.clear();
        }

        if (confirmingClear) {
            graphics.method_27534(this.field_22793, class_2561.method_43469("gui.drophider.chesttracker.confirm_clear_line1",
                    selectedWorld.label()).method_27695(new class_124[]{class_124.field_1061, class_124.field_1067}), cx(), cb() - 43, -1);
            graphics.method_27534(this.field_22793, class_2561.method_43471("gui.drophider.chesttracker.confirm_clear_line2")
                    .method_27692(class_124.field_1061), cx(), cb() - 31, -1);
        } else if (!status.isEmpty()) {
            graphics.method_27534(this.field_22793, class_2561.method_43470(status), cx(), cb() - 31, 0xFF55FF55);
        }
        class_2561 pageText = class_2561.method_43469("gui.drophider.page", page + 1, pageCount());
        graphics.method_27535(this.field_22793, pageText, gridLeft, cb() - 31, 0xFFAAAAAA);

        // Render filter dropdown on top of everything
        renderFilterDropdown(graphics, mouseX, mouseY);
    }

    private void renderTop(class_332 graphics, int mouseX, int mouseY) {
        topBounds.clear();
        int x = gridLeft;
        int w = cols * (CELL + CELL_GAP) - CELL_GAP;
        int y = gridTop;
        int rowH = 16;
        if (topChests.isEmpty()) {
            graphics.method_25300(this.field_22793, I18n.t("Noch keine Kisten mit bekanntem Wert."), cx(), y + 20, 0xFFAAAAAA);
            return;
        }
        int max = Math.max(1, (cb() - 36 - y) / rowH);
        double total = 0;
        for (TopChest t : topChests) {
            total += t.value();
        }
        for (int i = 0; i < Math.min(max, topChests.size()); i++) {
            TopChest t = topChests.get(i);
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + rowH - 1;
            graphics.method_25294(x, y, x + w, y + rowH - 1, hover ? 0xFF24252A : (i % 2 == 0 ? 0xFF1C1D21 : 0xFF18181C));
            graphics.method_51433(this.field_22793, (i + 1) + ".", x + 4, y + 4, 0xFF8E9099, false);
            String where = t.label() + "  \u00A78" + t.pos().method_10263() + ", " + t.pos().method_10264() + ", " + t.pos().method_10260()
                    + " \u00B7 " + t.items() + " Items";
            graphics.method_51439(this.field_22793, class_2561.method_43470(where), x + 22, y + 4, 0xFFEDEDEF, false);
            String v = MarketPrices.money(t.value(), true);
            graphics.method_51433(this.field_22793, v, x + w - 4 - this.field_22793.method_1727(v), y + 4, Theme.ACCENT, false);
            topBounds.add(new int[]{x, y, w, rowH - 1, i});
            y += rowH;
        }
        String sum = I18n.t("Alle Kisten: ") + MarketPrices.money(total, true)
                + I18n.t(" \u00B7 Klick = Kiste anzeigen");
        graphics.method_51433(this.field_22793, sum, cl() + cw() - this.field_22793.method_1727(sum), cb() - 31, Theme.ACCENT, false);
    }

    private void renderFilterDropdown(class_332 graphics, int mouseX, int mouseY) {
        filterOptionBounds.clear();
        if (!filterOpen) {
            return;
        }

        int rowH = 16;
        int w = Math.min(220, cw());
        int x = Math.min(filterButton.method_46426(), cl() + cw() - w);
        int y = filterButton.method_46427() + filterButton.method_25364() + 2;
        int totalH = Math.max(1, filterOptions.size()) * rowH + 4;

        // Full-width background BEHIND all rows (no gaps between rows).
        graphics.method_25294(x, y, x + w, y + totalH, 0xEE000000);
        graphics.method_73198(x, y, w, totalH, 0xFF555555);

        if (filterOptions.isEmpty()) {
            graphics.method_27535(this.field_22793, class_2561.method_43471("gui.drophider.chesttracker.no_worlds"),
                    x + 6, y + 4, 0xFFAAAAAA);
            return;
        }

        int ry = y + 2;
        for (ChestTrackerManager.KnownWorld world : filterOptions) {
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= ry && mouseY < ry + rowH;
            boolean current = world.key().equals(selectedWorld.key());

            int color = current ? 0xFFFFFF55 : (hovered ? 0xFFFFFFFF : 0xFFCCCCCC);
            String text = world.displayLabel() + " \u00A78(" + world.containerCount() + ")";
            graphics.method_27535(this.field_22793, class_2561.method_43470(text), x + 6, ry + 4, color);

            filterOptionBounds.add(new int[]{x, ry, w, rowH});
            ry += rowH;
        }
    }

    /** Show on which servers an item exists (left of the grid). */
    private void renderServerInfoBox(class_332 graphics, ChestTrackerManager.ItemOverview entry) {
        List<ChestTrackerManager.ServerLocation> locs = ChestTrackerManager.allServerLocations(entry.groupKey());
        if (locs.isEmpty()) {
            return;
        }

        // Group by server display name
        Map<String, Integer> serverCounts = new LinkedHashMap<>();
        for (ChestTrackerManager.ServerLocation loc : locs) {
            String srv = loc.serverDisplay();
            serverCounts.put(srv, serverCounts.getOrDefault(srv, 0) + 1);
        }

        // Overlay left of the grid with title and server list
        int boxWidth = gridLeft - cl() - 6;
        if (boxWidth < 100) {
            return; // kein Platz
        }

        int boxX = cl();
        int boxY = gridTop;
        int lineHeight = 10;
        int totalHeight = 16 + serverCounts.size() * lineHeight + 6;

        // Semi-transparente dunkle Backplatte
        graphics.method_25294(boxX, boxY, boxX + boxWidth, boxY + totalHeight, 0xCC000000);
        graphics.method_73198(boxX, boxY, boxWidth, totalHeight, 0xFF555555);

        // Title
        graphics.method_27535(this.field_22793, class_2561.method_43471("gui.drophider.chesttracker.location"),
                boxX + 6, boxY + 5, 0xFFFFFFFF);

        // Server list
        int currentY = boxY + 18;
        for (Map.Entry<String, Integer> e : serverCounts.entrySet()) {
            String text = "\u00A77\u2022 \u00A7f" + e.getKey() + " \u00A78(" + e.getValue() + "x)";
            graphics.method_27535(this.field_22793, class_2561.method_43470(text), boxX + 6, currentY, 0xFFFFFFFF);
            currentY += lineHeight;
        }
    }

    /** Compact counts: 900 -> 900, 9_000 -> 9k, 1_800_000 -> 1,8M, 1_000_000 -> 1M. */
    private static String countText(long total) {
        if (total < 1000) {
            return String.valueOf(total);
        }
        if (total < 10_000) {
            return String.format(Locale.GERMANY, "%.1fk", total / 1000.0).replace(",0k", "k");
        }
        if (total < 1_000_000) {
            return (total / 1000) + "k";
        }
        if (total < 10_000_000) {
            return String.format(Locale.GERMANY, "%.1fM", total / 1_000_000.0).replace(",0M", "M");
        }
        return (total / 1_000_000) + "M";
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY > 0) {
            changePage(-1);
        } else if (scrollY < 0) {
            changePage(1);
        }
        return true;
    }
}
