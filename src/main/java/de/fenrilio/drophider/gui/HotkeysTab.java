/*
 * Lists every key mapping from the client options in one scrollable tab, with filter chips and a
 * search box. The groups are this mod's own mappings, vanilla ones, those of other mods, and
 * read-only LabyMod entries. method_25426 builds the search field and calls build(), which turns
 * the static filter and query into a flat list of header and entry Lines. It then lays out only
 * the rows that fit, storing their index and y in drawn and giving each mapping row a
 * KeyBindButton. method_25394 paints the chips, headers, colour bars and LabyMod cards from drawn.
 * Filter, query, scroll and search focus are static, so they carry over when method_25426 runs
 * again.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.KeyBindButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.keys.LabyKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/** Tab "Hotkeys" – alle Tastenbelegungen, mit Suche und Filtern. */
public class HotkeysTab extends DropHiderTabScreen {

    private static final int C_MOD = Theme.ACCENT;
    private static final int C_MC = 0xFF4F8FE0;
    private static final int C_OTHER = 0xFFB57AFF;
    private static final int C_LABY = 0xFF4FD1C5;
    private static final int C_CONFLICT = 0xFFFF5F57;

    /**
     * The index into this array is the value kept in filter, and build() tests those indices: 0
     * shows every group, 1 MULTIMOD, 2 Minecraft, 3 other mods, 4 LabyMod. Labels pass through
     * I18n.t both when drawing and in chipX, so hit areas follow the translated widths.
     */
    private static final String[] FILTERS = {"Alle", "MULTIMOD", "Minecraft", "Mods", "LabyMod"};

    private final List<KeyBindButton> buttons = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    /**
     * Refilled on each init and only read while drawing, so rendering always uses the positions
     * from the last layout.
     */
    private final List<int[]> drawn = new ArrayList<>(); // Indizes der sichtbaren Zeilen + y
    private class_342 search;

    /**
     * Static so the chosen filter, search text, scroll offset and focus flag survive a new
     * initialisation or a new instance of the tab.
     */
    private static int filter;
    private static String query = "";
    private static int scroll;
    private static boolean searchFocused;

    public HotkeysTab(class_437 parent) {
        super(parent, Category.HOTKEYS);
    }

    protected void method_25426() {
        addTabs();
        buttons.clear();
        drawn.clear();

        search = new class_342(field_22793, cl() + cw() - 120, ct() - 1, 120, 14,
                class_2561.method_43470(I18n.t("Suchen")));
        search.method_47404(class_2561.method_43470(I18n.t("Suchen …")).method_54663(Theme.FAINT));
        search.method_1852(query);
        // Text equal to the stored query is ignored; a real change resets scroll to the top and
        // marks the field as focused before the rebuild.
        search.method_1863(v -> {
            if (v.equals(query)) {
                return;
            }
            query = v;
            scroll = 0;
            searchFocused = true;
            // Liste neu aufbauen; der Fokus bleibt über searchFocused erhalten.
            requestRebuild();
        });
        method_37063(search);
        // Puts focus back on the field after a rebuild caused by typing, so input continues
        // without another click.
        if (searchFocused) {
            method_25395(search);
            search.method_25365(true);
        }

        // The list starts 18 pixels below ct(), under the chip row and search field, which both
        // sit at ct() - 1 with height 14.
        this.listTop = ct() + 18;
        build();

        // Total height counts 14 per header and 23 per entry; one header with three entries gives
        // 14 + 3 * 23 = 83.
        this.contentH = 0;
        for (Line l : lines) {
            contentH += l.head() != null ? HEAD : ROW;
        }
        // Clamps scroll to 0..contentH minus the view height, e.g. contentH 83 in a 60-pixel view
        // allows at most 23. This pulls back a stale offset after the filter or query shrank the
        // list.
        int maxScroll = Math.max(0, contentH - (cb() - listTop));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // Nur vollständig sichtbare Zeilen werden gezeichnet und bekommen Buttons.
        int y = listTop - scroll;
        for (int i = 0; i < lines.size(); i++) {
            Line l = lines.get(i);
            int h = l.head() != null ? HEAD : ROW;
            // Only lines whose whole height lies between listTop and cb() are placed, so partly
            // visible lines at either edge get neither drawing nor a button.
            if (y >= listTop && y + h <= cb()) {
                drawn.add(new int[]{i, y});
                // Only mapping lines get a button, kept in buttons so the mouse and key handlers
                // can find the one that is listening. Headers and LabyMod lines are drawn by hand.
                if (l.mapping() != null) {
                    buttons.add(method_37063(new KeyBindButton(
                            cl() + 6, y, cw() - 12, l.mapping())));
                }
            }
            y += h;
        }
    }

    private int listTop;
    private int contentH;

    private static final int ROW = 23;
    private static final int HEAD = 14;

    /**
     * One list entry: a header when head is set, otherwise a mapping row or a LabyMod row; the
     * unused fields stay null or 0.
     */
    private record Line(String head, int headColor, class_304 mapping, LabyKeys.Entry laby) {
    }

    /**
     * Uses the loaded mod's metadata name, else the namespace with its first letter upper-cased,
     * e.g. "foo" gives "Foo"; an empty namespace gives "?".
     */
    private static String modName(String ns) {
        return FabricLoader.getInstance().getModContainer(ns)
                .map(m -> m.getMetadata().getName())
                .orElse(ns.isEmpty() ? "?"
                        : Character.toUpperCase(ns.charAt(0)) + ns.substring(1));
    }

    /**
     * Vanilla means the category namespace is minecraft and the name is key.<word> with exactly
     * two dot parts, or key.hotbar.<digit>. So key.jump and key.hotbar.3 pass, but
     * key.somemod.toggle does not.
     */
    private static boolean vanilla(class_304 m) {
        if (!m.method_1423().comp_4879().method_12836().equals("minecraft")) {
            return false;
        }
        String n = m.method_1431();
        return n.startsWith("key.")
                && (n.split("\\.").length == 2 || n.matches("key\\.hotbar\\.\\d"));
    }

    /** Mod aus dem Namen der Belegung ermitteln (z.B. key.&lt;modid&gt;.toggle), wenn die Kategorie im Namespace minecraft liegt. */
    private static String modFromName(class_304 m, String fallback) {
        // First pass returns the first dot part that is a loaded mod id, skipping the generic
        // words key, keys, keybind and category.
        for (String part : m.method_1431().split("\\.")) {
            if (!part.equals("key") && !part.equals("keys") && !part.equals("keybind")
                    && !part.equals("category") && FabricLoader.getInstance().isModLoaded(part)) {
                return modName(part);
            }
        }
        // Fallback uses the second part after a leading key, otherwise the first, e.g.
        // key.foo.toggle gives modName("foo"). A name without dots keeps the caller's fallback,
        // the category label.
        String[] p = m.method_1431().split("\\.");
        return p.length >= 2 ? modName(p[p[0].equals("key") ? 1 : 0]) : fallback;
    }

    /**
     * True when the query is blank, or when the trimmed, root-locale lower-cased query occurs in
     * any non-null text. Callers add a group word such as "minecraft", so typing it keeps the
     * whole group.
     */
    private boolean matches(String... texts) {
        if (query.isBlank()) {
            return true;
        }
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys used by more than one mapping; replaced on every build() and read while drawing the
     * side bars.
     */
    private Set<String> conflicts = new HashSet<>();

    private void build() {
        lines.clear();
        // Membership here sends a mapping to the MULTIMOD group before the vanilla and namespace
        // checks are even made.
        Set<class_304> mine = new HashSet<>(DropHider.keyMappings());

        // Belegungen nach Taste zählen – gleiche Taste = Konflikt.
        Map<String, Integer> count = new HashMap<>();
        // Mappings for which method_1415 is true are skipped, so they never count toward a
        // conflict; the same check blanks their key name below.
        for (class_304 m : field_22787.field_1690.field_1839) {
            if (!m.method_1415()) {
                count.merge(m.method_1428(), 1, Integer::sum);
            }
        }
        // Any key counted at least twice is a conflict, e.g. two mappings on one key give a count
        // of 2.
        conflicts = new HashSet<>();
        count.forEach((k, n) -> {
            if (n > 1) {
                conflicts.add(k);
            }
        });

        // LinkedHashMaps keep groups in first-seen order; only the other-mods labels are sorted
        // afterwards.
        Map<String, List<class_304>> mod = new LinkedHashMap<>();
        Map<String, List<class_304>> mc = new LinkedHashMap<>();
        Map<String, List<class_304>> other = new LinkedHashMap<>();

        for (class_304 m : field_22787.field_1690.field_1839) {
            String keyName = m.method_1415() ? "" : m.method_16007().getString();
            String name = class_2561.method_43471(m.method_1431()).getString();
            class_304.class_11900 cat = m.method_1423();
            String catLabel = cat.method_74697().getString();
            String ns = cat.comp_4879().method_12836();

            // Each mapping goes to at most one group, tested in order own, vanilla, other; the
            // filter decides whether that group is collected at all.
            if (mine.contains(m)) {
                if (filter == 0 || filter == 1) {
                    if (matches(name, keyName, "multimod")) {
                        mod.computeIfAbsent("MULTIMOD", x -> new ArrayList<>()).add(m);
                    }
                }
            } else if (vanilla(m)) {
                if (filter == 0 || filter == 2) {
                    if (matches(name, keyName, catLabel, "minecraft")) {
                        mc.computeIfAbsent(I18n.t("Minecraft · ") + catLabel,
                                x -> new ArrayList<>()).add(m);
                    }
                }
            } else if (filter == 0 || filter == 3) {
                // For the minecraft namespace the mod is guessed from the mapping name. The label
                // drops the category when it equals the mod name ignoring case: mod Foo in
                // category Foo gives "Foo", in category Misc "Foo · Misc".
                String mn = ns.equals("minecraft") ? modFromName(m, catLabel) : modName(ns);
                String g = mn.equalsIgnoreCase(catLabel) ? mn : mn + " · " + catLabel;
                if (matches(name, keyName, catLabel, mn)) {
                    other.computeIfAbsent(g, x -> new ArrayList<>()).add(m);
                }
            }
        }

        // Minecraft-Gruppen in Einfügereihenfolge, andere Mods alphabetisch.
        List<String> mcKeys = new ArrayList<>(mc.keySet());
        List<String> otherKeys = new ArrayList<>(other.keySet());
        otherKeys.sort(String.CASE_INSENSITIVE_ORDER);

        // Groups are appended in a fixed order: own mappings, Minecraft, other mods, then LabyMod.
        add(mod, List.copyOf(mod.keySet()), C_MOD);
        add(mc, mcKeys, C_MC);
        add(other, otherKeys, C_OTHER);

        // LabyMod: nur zur Anzeige, nach Gruppe sortiert.
        if (filter == 0 || filter == 4) {
            List<LabyKeys.Entry> laby = LabyKeys.entries();
            Map<String, List<LabyKeys.Entry>> lg = new LinkedHashMap<>();
            for (LabyKeys.Entry e : laby) {
                if (matches(e.name(), e.key(), e.group(), "labymod")) {
                    lg.computeIfAbsent(e.group(), x -> new ArrayList<>()).add(e);
                }
            }
            // Each LabyMod group gets a header, then Lines carrying only the entry, which never
            // receive a button.
            for (Map.Entry<String, List<LabyKeys.Entry>> en : lg.entrySet()) {
                lines.add(new Line("LabyMod · " + en.getKey(), C_LABY, null, null));
                for (LabyKeys.Entry e : en.getValue()) {
                    lines.add(new Line(null, 0, null, e));
                }
            }
            // Hinweis: Tasten der Fabric-Mods stehen unter dem Filter „Mods“.
            if (filter == 4) {
                lines.add(new Line(I18n.t("Tasten der Fabric-Mods in LabyMod (Third Party Mods) → Filter „Mods“"),
                        Theme.FAINT, null, null));
            }
            // Only with the LabyMod filter and no match; LabyKeys.found() picks between "no keys"
            // and "LabyMod not found".
            if (lg.isEmpty() && filter == 4) {
                lines.add(new Line(LabyKeys.found()
                        ? I18n.t("LabyMod: keine Tasten gefunden")
                        : I18n.t("LabyMod nicht gefunden"), Theme.FAINT, null, null));
            }
        }
    }

    /**
     * Appends a header for each key in the given order, then one Line per mapping of that group;
     * every key must exist in groups.
     */
    private void add(Map<String, List<class_304>> groups, List<String> keys, int color) {
        for (String k : keys) {
            lines.add(new Line(k, color, null, null));
            for (class_304 m : groups.get(k)) {
                lines.add(new Line(null, 0, m, null));
            }
        }
    }

    /**
     * Sums the earlier labels' widths plus 12 each, which is the 8 pixels of padding in a chip
     * plus a 4-pixel gap.
     */
    private int chipX(int i) {
        int x = cl();
        for (int k = 0; k < i; k++) {
            x += field_22793.method_1727(I18n.t(FILTERS[k])) + 12;
        }
        return x;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        for (int i = 0; i < FILTERS.length; i++) {
            String t = I18n.t(FILTERS[i]);
            int x = chipX(i);
            int w = field_22793.method_1727(t) + 8;
            // Uses the same 14-pixel band as the click test in method_25402, so highlight and
            // clickable area match.
            boolean hv = mouseX >= x && mouseX < x + w
                    && mouseY >= ct() - 1 && mouseY < ct() + 13;
            Theme.box(g, x, ct() - 1, w, 14,
                    i == filter ? Theme.ACCENT_DARK : (hv ? Theme.BUTTON_HOVER : Theme.BUTTON),
                    i == filter ? Theme.ACCENT : Theme.BUTTON_EDGE);
            g.method_51433(field_22793, t, x + 4, ct() + 2,
                    i == filter ? Theme.ACCENT : Theme.TEXT, false);
        }

        // Mapping rows only get a 3-pixel bar here, since their button is a separate widget;
        // headers are drawn upper-cased.
        for (int[] d : drawn) {
            Line l = lines.get(d[0]);
            int y = d[1];
            if (l.head() != null) {
                g.method_51433(field_22793, l.head().toUpperCase(Locale.ROOT), cl(), y + 3, l.headColor(), false);
                continue;
            }
            if (l.mapping() != null) {
                // The conflict colour is used when the key is shared and method_1415 is false,
                // otherwise the group colour from colorOf.
                g.method_25294(cl(), y + 2, cl() + 3, y + 20 - 2,
                        conflicts.contains(l.mapping().method_1428())
                                && !l.mapping().method_1415() ? C_CONFLICT : colorOf(l.mapping()));
                continue;
            }
            if (l.laby() != null) {
                int x = cl() + 6;
                int w = cw() - 12;
                Theme.box(g, x, y, w, ROW - 3, Theme.CARD, Theme.CARD_EDGE);
                g.method_25294(cl(), y + 2, cl() + 3, y + 20 - 2, C_LABY);
                // Name kürzen, damit er nicht in das Tastenfeld rechts (feste Breite) läuft.
                int keyW = 64;
                String n = l.laby().name();
                // Names that would run into the fixed 64-pixel key box are cut to w - 84 and given
                // an ellipsis.
                if (field_22793.method_1727(n) > w - keyW - 16) {
                    n = field_22793.method_27523(n, w - keyW - 20) + "…";
                }
                g.method_51433(field_22793, n, x + 6, y + 6, Theme.TEXT, false);
                int kx = x + w - keyW - 4;
                Theme.box(g, kx, y + 3, keyW, 14, Theme.INNER, Theme.BUTTON_EDGE);
                // The key text is cut to 56 pixels so it stays inside its box.
                String k = field_22793.method_27523(l.laby().key(), keyW - 8);
                g.method_25300(field_22793, k, kx + keyW / 2, y + 6, Theme.MUTED);
                // The tooltip shows only while the pointer is over this card's 20-pixel height.
                if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW - 3) {
                    g.method_51434(field_22793, List.of(
                            class_2561.method_43470(l.laby().name()),
                            class_2561.method_43470(
                                    I18n.t("Aus LabyMod – dort ändern"))
                                    .method_54663(Theme.FAINT),
                            class_2561.method_43470(l.laby().source())
                                    .method_54663(Theme.FAINT)), mouseX, mouseY);
                }
            }
        }
        // Shown only when build() produced no line at all.
        if (lines.isEmpty()) {
            g.method_51433(field_22793, I18n.t("Nichts gefunden."), cl(), listTop + 4, Theme.FAINT, false);
        }

        // Scrollbalken.
        int viewH = cb() - listTop;
        if (contentH > viewH) {
            // Thumb size follows viewH / contentH with a 12-pixel minimum: viewH 100 and contentH
            // 400 give 25, and scroll 150 of 300 puts it at listTop + 75 * 150 / 300 = listTop +
            // 37.
            int bar = Math.max(12, viewH * viewH / contentH);
            int by = listTop + (viewH - bar) * scroll / Math.max(1, contentH - viewH);
            g.method_25294(cl() + cw() - 2, listTop, cl() + cw(), cb(), 0xFF1C1D22);
            g.method_25294(cl() + cw() - 2, by, cl() + cw(), by + bar, Theme.FAINT);
        }
    }

    /**
     * Same order of checks as build(), so the bar colour matches the group the mapping was placed
     * in.
     */
    private static int colorOf(class_304 m) {
        if (DropHider.keyMappings().contains(m)) {
            return C_MOD;
        }
        return vanilla(m) ? C_MC : C_OTHER;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Während ein Button auf eine Taste wartet, geht der Klick an ihn.
        for (KeyBindButton kb : buttons) {
            if (kb.isListening()) {
                // The click still goes to normal handling; if that ends listening, method_41843 is
                // called so the new binding and conflicts show.
                boolean r = super.method_25402(event, doubleClick);
                if (!kb.isListening()) {
                    method_41843();
                }
                return r;
            }
        }
        // Only a button-0 press inside the chip band is tested against the chips; a hit sets the
        // filter, resets scroll and drops search focus.
        if (event.method_74245() == 0 && event.comp_4799() >= ct() - 1 && event.comp_4799() < ct() + 13) {
            for (int i = 0; i < FILTERS.length; i++) {
                int x = chipX(i);
                int w = field_22793.method_1727(I18n.t(FILTERS[i])) + 8;
                if (event.comp_4798() >= x && event.comp_4798() < x + w) {
                    filter = i;
                    scroll = 0;
                    searchFocused = false;
                    method_41843();
                    return true;
                }
            }
        }
        // Any other click records whether it hit the search field, so focus is restored or dropped
        // on the next init.
        searchFocused = search != null && search.method_25405(event.comp_4798(), event.comp_4799());
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Wheel input at or below listTop is always consumed. Only the lower bound 0 is applied
        // here; the upper bound is clamped on the next init.
        if (my >= listTop) {
            int before = scroll;
            scroll = Math.max(0, scroll - wheel(sy, ROW));
            if (scroll != before) {
                method_41843();
            }
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        for (KeyBindButton kb : buttons) {
            if (kb.isListening()) {
                // Während der Tastenerfassung geht die Taste an den Button.
                boolean r = kb.method_25404(event);
                // Runs after every key sent to a listening button, so a finished binding is shown
                // at once.
                method_41843();
                return r;
            }
        }
        return super.method_25404(event);
    }
}
