package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.chat.ChatHelpers;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.perf.Perf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.joml.Matrix3x2fStack;
import org.slf4j.LoggerFactory;

public final class MarketMenu {
    private MarketMenu() {}
    private static boolean bypass;
    private static String query = "";
    private static String activeCat = "";
    private static int orderFilter = 0;
    public static void register() {
        AmountFlow.register();
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_465<?> cs)) return;
            if (!isMarket(screen)) { bypass = false; return; }
            if (!DropHiderConfig.marketMenu || !DropHiderConfig.modEnabled || bypass) return;
            if (MarketSellFlow.active()) return;
            // Folgemenü aus unserem eigenen Design → direkt übernehmen
            if (inCustom) {
                LoggerFactory.getLogger("multimod").info(
                        "Markt-Erkennung: „{}“ als Folgemenü aus eigenem Design → eigenes Design",
                        class_124.method_539(screen.method_25440().getString()));
                client.execute(() -> {
                    if (client.field_1755 == screen) client.method_1507(new MarketScreen(cs));
                });
                return;
            }
            // Erst übernehmen, sobald echte Markt-Items sichtbar sind (höchstens 100 Ticks warten)
            int[] waited = {0};
            ScreenEvents.afterTick(screen).register(sc -> {
                if (waited[0] < 0 || ++waited[0] > 100 || client.field_1755 != sc || bypass) return;
                if (waited[0] == 20) debugLog(screen, cs.method_17577());
                if (realMarket(cs.method_17577())) {
                    debugLog(screen, cs.method_17577());
                    waited[0] = -1;
                    client.method_1507(new MarketScreen(cs));
                }
            });
        });
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("MarketMenu", mc -> {
            if (mc.field_1755 == null) bypass = false;
            inCustom = mc.field_1755 instanceof MarketScreen;
        }));
    }

    private static boolean realMarket(class_1703 m) {
        for (class_1735 sl : m.field_7761) {
            if (sl.field_7871 instanceof class_1661) continue;
            class_1799 st = sl.method_7677();
            if (st.method_7960()) continue;
            String id = id(st);
            String n = plain(st);
            if (id.contains("book") && n.equalsIgnoreCase("Deine Aufträge")) return true;
            if (id.equals("acacia_sign") && n.equalsIgnoreCase("Anzahl setzen")) return true;
        }
        return false;
    }

    private static void debugLog(class_437 screen, class_1703 m) {
        StringBuilder sb = new StringBuilder();
        for (class_1735 sl : m.field_7761) {
            if (sl.field_7871 instanceof class_1661) continue;
            class_1799 st = sl.method_7677();
            if (st.method_7960()) continue;
            sb.append(" [").append(sl.field_7874).append(' ').append(id(st))
              .append(" \"").append(plain(st)).append("\"]");
        }
        LoggerFactory.getLogger("multimod").info(
                "Markt-Erkennung: Titel „{}“, echter Markt={}, Items:{}",
                class_124.method_539(screen.method_25440().getString()), realMarket(m), sb);
    }

    private static boolean isMarket(class_437 s) {
        String t = class_124.method_539(s.method_25440().getString());
        return t != null && t.contains("Marktplatz");
    }
    static String id(class_1799 s) {
        return class_7923.field_41178.method_10221(s.method_7909()).method_12832();
    }
    static String plain(class_1799 s) {
        String t = class_124.method_539(s.method_7964().getString());
        return t == null ? "" : t.trim();
    }
    static boolean filler(class_1799 s) {
        return s.method_7960() || id(s).endsWith("glass_pane") || plain(s).isEmpty();
    }
    static List<String> lore(class_1799 s) {
        List<String> out = new ArrayList<>();
        class_9290 l = s.method_58694(class_9334.field_49632);
        if (l == null) return out;
        for (class_2561 c : l.comp_2400()) {
            String t = class_124.method_539(c.getString());
            if (t != null && !t.isBlank()) out.add(t.trim());
        }
        return out;
    }
    static String material(class_1799 s) {
        return id(s).toUpperCase(java.util.Locale.ROOT);
    }
    static String price(class_1799 s) {
        MarketPrices.Price p = MarketPrices.market(material(s));
        if (p == null) return null;
        double v = !Double.isNaN(p.sell()) ? p.sell() : p.buy();
        return Double.isNaN(v) ? null : MarketPrices.money(v, true);
    }
    static int orderKind(class_1799 s) {
        String all = (plain(s) + " " + String.join(" ", lore(s))).toLowerCase(java.util.Locale.ROOT);
        if (all.contains("verkaufsangebot") || all.contains("verkauf")) return 2;
        if (all.contains("kaufauftrag") || all.contains("kauf")) return 1;
        return 0;
    }

    // "Einsammelbar": Lore-Hinweis auf einen abholbereiten Auftrag
    static boolean claimable(class_1799 s) {
        for (String l : lore(s)) {
            String t = l.toLowerCase(java.util.Locale.ROOT);
            if (t.contains("einsammelbar") || t.contains("einzusammeln")
                    || t.contains("abholbar")) return true;
        }
        return false;
    }
    private static final java.util.regex.Pattern FILLED =
            java.util.regex.Pattern.compile(
                    "(?i)erf(?:ü|ue)llt:?\\s*([\\d.]+)\\s*/\\s*([\\d.]+)");
    // [erfüllt, gesamt] für den Fortschrittsbalken der Aufträge
    static long[] filled(class_1799 s) {
        for (String l : lore(s)) {
            var m = FILLED.matcher(l);
            if (m.find()) try {
                return new long[]{Long.parseLong(m.group(1).replace(".", "")),
                        Long.parseLong(m.group(2).replace(".", ""))};
            } catch (NumberFormatException ignored) {}
        }
        return null;
    }

    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();
    private static String namesLang = "";

    static Map<String, String> names() {
        String lang = class_310.method_1551().field_1690.field_1883;
        if (!lang.equals(namesLang) || NAMES.size() < MarketPrices.allMarket().size()) {
            NAMES.clear();
            for (String mat : MarketPrices.allMarket().keySet()) {
                class_1792 it = item(mat);
                if (it != class_1802.field_8162)
                    NAMES.put(mat, new class_1799(it).method_7964().getString());
            }
            namesLang = lang;
        }
        return NAMES;
    }

    static class_1792 item(String mat) {
        class_2960 id = class_2960.method_12829(mat.toLowerCase(java.util.Locale.ROOT));
        return id == null ? class_1802.field_8162 : class_7923.field_41178.method_63535(id);
    }

    // Vorschläge aus dem Marktkatalog: Treffer am Namensanfang vor Teiltreffern,
    // jeweils kürzere Namen zuerst.
    static List<String> suggest(String q, int max) {
        List<String> starts = new ArrayList<>(), contains = new ArrayList<>();
        String s = q.toLowerCase(java.util.Locale.ROOT).trim();
        if (s.isEmpty()) return starts;
        for (var e : names().entrySet()) {
            String n = e.getValue().toLowerCase(java.util.Locale.ROOT);
            String mat = e.getKey().toLowerCase(java.util.Locale.ROOT);
            if (n.startsWith(s) || mat.startsWith(s.replace(' ', '_'))) starts.add(e.getKey());
            else if (n.contains(s) || mat.contains(s.replace(' ', '_'))) contains.add(e.getKey());
        }
        Comparator<String> byName = Comparator.comparing(m -> NAMES.getOrDefault(m, m).length());
        starts.sort(byName);
        contains.sort(byName);
        starts.addAll(contains);
        return starts.size() > max ? starts.subList(0, max) : starts;
    }

    // Menge für die Schnellkaufleiste (bleibt zwischen den Öffnungen erhalten)
    private static String lastAmount = "";
    
    static final String CLEAR = "\u0000clear";

    // Drop-Liste unter der Suchzeile: leere Suche = Verlauf (+Löschen),
    // sonst passende Objektnamen
    static java.util.List<String> dropList(String q) {
        if (q == null || q.isBlank()) {
            java.util.List<String> h = new java.util.ArrayList<>(history());
            if (!h.isEmpty()) h.add(CLEAR);
            return h;
        }
        return suggest(q, 8);
    }

    // Suchverlauf aus der Konfiguration ("|"-getrennt), neueste zuerst
    static java.util.List<String> history() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String h : DropHiderConfig.marketHistory.split("\\|")) if (!h.isBlank()) out.add(h);
        return out;
    }
    static void remember(String mat) {
        java.util.LinkedHashSet<String> set = new java.util.LinkedHashSet<>();
        set.add(mat);
        set.addAll(history());
        java.util.List<String> l = new java.util.ArrayList<>(set);
        DropHiderConfig.marketHistory = String.join("|", l.size() > 12 ? l.subList(0, 12) : l);
        DropHiderConfig.save();
    }

    // Sucht im Markt: Verlauf führen, lokalen Suchbegriff setzen und den
    // Suchbefehl an den Server senden.
    static void search(String mat) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null || mat == null || mat.isBlank()) return;
        remember(mat);
        query = names().getOrDefault(mat, mat); // Anzeigename als lokaler Suchbegriff
        activeCat = "";
        pending = null;
        mc.method_1562().method_45730("markt search " + mat);
    }

    private record Entry(int slot, class_1799 stack, int page) {
        Entry(int slot, class_1799 stack) { this(slot, stack, -1); }
    }

    // Seitenzustand des Marktes (bleibt über Menüwechsel hinweg erhalten)
    private static int curPage = 0;     // aktuelle Markt-Seite
    private static int nav = 0;         // laufende Navigation: 0 ruhig, 1 weiter, -1 zurück, 2 Kategorie
    private static boolean loading = false;
    private static int[] pending = null; // {seite, slot, button, shift}
    private static final java.util.List<java.util.List<Entry>> pages = new java.util.ArrayList<>();
    private static int lastCid = -1;    // Menü-Wechsel erkennen
    private static String lastSig = "";
    private static boolean recorded = false;
    private static int settle = 0;

    private static boolean inCustom = false;

    static final class MarketScreen extends class_437 {
        private static final int SIDE = 116, CW = 50, CH = 44, GAP = 3;
        private static final int HEAD = 24, INV = 16;

        private final class_465<?> original;
        private final class_1703 menu;
        private final int containerSlots, rowsC;

        private int px, py, pw, ph;
        private double scroll;
        private int maxScroll;
        private class_342 search;
        private java.util.List<String> sugg = java.util.List.of();
        private int suggSel;
        // Internes Drag & Drop: Items lassen sich auf die Suche ziehen
        private class_1799 dragStack = class_1799.field_8037;
        private int dragSlot = -1;
        private double dragX, dragY;
        private boolean dragging;
        private Entry dragEntry;
        private class_342 amountBox;
        private class_1799 buyTip;

        MarketScreen(class_465<?> original) {
            super(original.method_25440());
            this.original = original;
            this.menu = original.method_17577();
            this.containerSlots = Math.max(0, menu.field_7761.size() - 36);
            this.rowsC = Math.max(1, containerSlots / 9);
        }

        @Override
        protected void method_25426() {
            pw = Math.min(field_22789 - 12, 560);
            ph = Math.min(field_22790 - 12, 340);
            px = (field_22789 - pw) / 2;
            py = (field_22790 - ph) / 2;
            int sw = Math.min(220, pw - SIDE - 220);
            search = method_37063(new class_342(field_22793, gridX(), py + 6, Math.max(120, sw),
                    14, class_2561.method_43470(I18n.t("Markt durchsuchen"))));
            search.method_1880(40);
            search.method_1852(query);
            sugg = dropList(query);
            search.method_1863(v -> { query = v; sugg = dropList(v); suggSel = 0; });
            // Mengenfeld für die Eigene-Menge-Option in der Kauf-Ansicht
            amountBox = method_37063(new class_342(field_22793, 0, 0, 90, 18,
                    class_2561.method_43470(I18n.t("Menge"))));
            amountBox.method_1880(9);
            amountBox.method_1890(v -> v.matches("[0-9.,kKmM]*"));
            amountBox.method_1852(lastAmount);
            amountBox.method_1863(v -> lastAmount = v);
            amountBox.field_22764 = false;
        }

        // Kauf-Ansicht: keine Kategorien, keine Auftragsansicht, keine weitere
        // Seite und höchstens 8 Angebotszeilen.
        private boolean buyView() {
            if (ordersView()) return false;
            if (categories().size() >= 2) return false;
            if (arrow(true) != null) return false;
            int n = live().size();
            return n >= 1 && n <= 8;
        }

        // Eigene-Menge-Option: Name mit "Menge", "Anzahl" oder "eigene", oder eine Truhe
        private Entry customAmount() {
            for (Entry e : live()) {
                String n = plain(e.stack()).toLowerCase(java.util.Locale.ROOT);
                if (n.contains("menge") || n.contains("anzahl") || n.contains("eigene")
                        || id(e.stack()).equals("chest"))
                    return e;
            }
            return null;
        }

        // Kaufzeilen: alle Angebote außer der Eigene-Menge-Option
        private java.util.List<Entry> buyOptions() {
            Entry c = customAmount();
            java.util.List<Entry> out = new java.util.ArrayList<>();
            for (Entry e : live()) {
                if (c != null && e.slot() == c.slot()) continue;
                out.add(e);
            }
            return out;
        }

        // Verkaufsmodus: "verkauf" im Titel, in einem Item-Namen oder in der Lore
        private boolean sellMode() {
            if (class_124.method_539(method_25440().getString())
                    .toLowerCase(java.util.Locale.ROOT).contains("verkauf")) return true;
            for (Entry e : live()) {
                if (plain(e.stack()).toLowerCase(java.util.Locale.ROOT).contains("verkauf")) return true;
                for (String l : lore(e.stack()))
                    if (l.toLowerCase(java.util.Locale.ROOT).contains("verkauf")) return true;
            }
            return false;
        }

        // Menge für "Alles": kaufen = so viel wie ins Inventar passt,
        // verkaufen = alle schlichten Stapel dieses Items im Inventar.
        private int fitAll(class_1799 main) {
            if (field_22787.field_1724 == null || main.method_7960()) return 0;
            class_1661 inv = field_22787.field_1724.method_31548();
            if (sellMode()) {
                int n = 0;
                for (int i = 0; i < 36; i++) {
                    class_1799 st = inv.method_5438(i);
                    if (st.method_7909() == main.method_7909() && AhPrices.isPlain(st))
                        n += st.method_7947();
                }
                return n;
            }
            int max = main.method_7909().method_7882();
            int n = 0;
            for (int i = 0; i < 36; i++) {
                class_1799 st = inv.method_5438(i);
                if (st.method_7960()) n += max;
                else if (st.method_7909() == main.method_7909() && AhPrices.isPlain(st))
                    n += Math.max(0, max - st.method_7947());
            }
            return n;
        }

        // Breite der Detailkarte links in der Kauf-Ansicht
        private static final int BUY_DETAIL = 150;

        // "Alles" als eigene Zeile unter den Angeboten
        private int allRow(java.util.List<Entry> opts) {
            return customAmount() != null && !opts.isEmpty() ? opts.size() : -1;
        }

        private int[] buyRect(int i) {
            int x = gridX() + BUY_DETAIL, w = gridW() - BUY_DETAIL - 4;
            return new int[]{x, gridY() + 4 + i * 30, w, 26};
        }

        private void renderBuy(class_332 g, int mx, int my) {
            java.util.List<Entry> opts = buyOptions();
            class_1799 main = opts.isEmpty() ? live().get(0).stack() : opts.get(0).stack();
            int cx = gridX(), cy = gridY() + 4, cw = BUY_DETAIL - 8, chh = gridH() - 8;
            Theme.box(g, cx, cy, cw, chh, Theme.CARD, Theme.CARD_EDGE);
            Matrix3x2fStack pose2 = g.method_51448();
            pose2.pushMatrix();
            pose2.translate(cx + cw / 2f - 24, cy + 10);
            pose2.scale(3f, 3f);
            g.method_51427(main, 0, 0);
            pose2.popMatrix();
            String name = plain(main);
            int ty = cy + 64;
            for (var line : field_22793.method_1728(class_2561.method_43470(name), cw - 10)) {
                g.method_51430(field_22793, line, cx + cw / 2 - field_22793.method_30880(line) / 2,
                        ty, Theme.ACCENT, false);
                ty += 10;
            }
            ty += 4;
            for (String l : lore(main)) {
                if (ty > cy + chh - 10) break;
                for (var line : field_22793.method_1728(class_2561.method_43470(l), cw - 10)) {
                    if (ty > cy + chh - 10) break;
                    g.method_51430(field_22793, line, cx + 5, ty, Theme.MUTED, false);
                    ty += 10;
                }
            }
            boolean sell = sellMode();
            String verb = I18n.t(sell ? "verkaufen" : "kaufen");
            class_1799 tip = null;
            for (int i = 0; i < opts.size(); i++) {
                int[] r = buyRect(i);
                class_1799 st = opts.get(i).stack();
                boolean hv = in(mx, my, r[0], r[1], r[2], r[3]);
                Theme.box(g, r[0], r[1], r[2], r[3], hv ? Theme.CARD_ON : Theme.BUTTON,
                        hv ? Theme.ACCENT : Theme.BUTTON_EDGE);
                g.method_51427(st, r[0] + 5, r[1] + 5);
                g.method_51431(field_22793, st, r[0] + 5, r[1] + 5);
                g.method_51433(field_22793,
                        field_22793.method_27523(plain(st), r[2] - 120), r[0] + 28, r[1] + 4,
                        Theme.TEXT, false);
                java.util.List<String> lore = lore(st);
                String sub = lore.isEmpty() ? "" : lore.get(0);
                g.method_51433(field_22793,
                        field_22793.method_27523(sub, r[2] - 34), r[0] + 28, r[1] + 15,
                        Theme.FAINT, false);
                String act = st.method_7947() + "× " + verb;
                g.method_51433(field_22793, act,
                        r[0] + r[2] - 8 - field_22793.method_1727(act), r[1] + 4,
                        hv ? Theme.ACCENT : Theme.ACCENT_SOFT, false);
                if (hv) tip = st;
            }
            // Alles auffüllen – eigene Zeile unter den Angeboten
            int ar = allRow(opts);
            if (ar >= 0) {
                int[] r = buyRect(ar);
                int fit = fitAll(main);
                boolean hv = fit > 0 && in(mx, my, r[0], r[1], r[2], r[3]);
                Theme.box(g, r[0], r[1], r[2], r[3], hv ? Theme.CARD_ON : Theme.BUTTON,
                        hv ? Theme.ACCENT : Theme.BUTTON_EDGE);
                class_1799 icon = new class_1799(class_1802.field_8106);
                g.method_51427(icon, r[0] + 5, r[1] + 5);
                g.method_51433(field_22793, I18n.t("Alles"), r[0] + 28, r[1] + 4,
                        fit > 0 ? Theme.TEXT : Theme.FAINT, false);
                g.method_51433(field_22793,
                        field_22793.method_27523(sell
                                ? (fit > 0 ? I18n.t("Gesamtes Inventar verkaufen") : I18n.t("Nichts davon im Inventar"))
                                : (fit > 0 ? I18n.t("Gesamtes Inventar füllen") : I18n.t("Kein Platz im Inventar")),
                                r[2] - 34), r[0] + 28, r[1] + 15, Theme.FAINT, false);
                if (fit > 0) {
                    String act = fit + "× " + verb;
                    g.method_51433(field_22793, act, r[0] + r[2] - 8 - field_22793.method_1727(act),
                            r[1] + 4, hv ? Theme.ACCENT : Theme.ACCENT_SOFT, false);
                }
            }
            Entry c = customAmount();
            int ay = buyRect(opts.size() + (ar >= 0 ? 1 : 0))[1] + 6;
            amountBox.field_22764 = c != null;
            if (c != null) {
                int ax = buyRect(0)[0];
                g.method_51433(field_22793, I18n.t("Eigene Menge"), ax, ay, Theme.MUTED, false);
                amountBox.method_46421(ax);
                amountBox.method_46419(ay + 11);
                int bx = ax + 96, bw = 80;
                boolean hv = in(mx, my, bx, ay + 11, bw, 18);
                Theme.box(g, bx, ay + 11, bw, 18, hv ? Theme.CARD_ON : Theme.BUTTON, Theme.ACCENT);
                g.method_25300(field_22793, I18n.t(sell ? "Verkaufen" : "Kaufen"),
                        bx + bw / 2, ay + 16, Theme.ACCENT);
                int qx = bx + bw + 6;
                for (String q : new String[]{"16", "32", "128", "256", "576"}) {
                    int w = field_22793.method_1727(q) + 10;
                    if (qx + w > gridX() + gridW()) break;
                    boolean qh = in(mx, my, qx, ay + 11, w, 18);
                    Theme.box(g, qx, ay + 11, w, 18, qh ? Theme.BUTTON_HOVER : Theme.BUTTON,
                            Theme.BUTTON_EDGE);
                    g.method_25300(field_22793, q, qx + w / 2, ay + 16, Theme.TEXT);
                    qx += w + 3;
                }
                String hint = AmountFlow.status();
                if (!hint.isEmpty()) g.method_51433(field_22793, hint, ax, ay + 34,
                        AmountFlow.failed() ? Theme.RED : Theme.ACCENT_SOFT, false);
            }
            // Vor dem Bestätigen warnen, falls der Server etwas anderes zeigt
            String want = AmountFlow.lastAmount();
            if (want != null) for (Entry e : live())
                for (String l : lore(e.stack())) {
                    var m = java.util.regex.Pattern.compile("(?i)anzahl:?\\s*([0-9.]+)").matcher(l);
                    if (m.find() && !m.group(1).replace(".", "").equals(want)) {
                        String w = I18n.t("Achtung: Server zeigt ") + m.group(1)
                                + I18n.t(" statt ") + want + I18n.t(" – nicht bestätigen!");
                        g.method_51433(field_22793, field_22793.method_27523(w, gridW() - BUY_DETAIL - 4),
                                buyRect(0)[0], gridY() + gridH() - 14, Theme.RED, false);
                    }
                }
            if (tip != null) buyTip = tip;
        }

        // Klicks in der Kauf-Ansicht: Angebotszeile, "Alles", Mengenknopf
        // oder einer der Schnellwerte.
        private boolean clickBuy(double mx, double my, int button) {
            java.util.List<Entry> opts = buyOptions();
            for (int i = 0; i < opts.size(); i++) {
                int[] r = buyRect(i);
                if (in(mx, my, r[0], r[1], r[2], r[3]))
                    return click(opts.get(i).slot(), button, field_22787.method_74187());
            }
            Entry c = customAmount();
            if (c == null) return false;
            // Alles auffüllen
            int ar = allRow(opts);
            if (ar >= 0) {
                int[] r = buyRect(ar);
                if (in(mx, my, r[0], r[1], r[2], r[3])) {
                    int fit = fitAll(opts.get(0).stack());
                    if (fit > 0) { amountBox.method_1852(String.valueOf(fit)); buyAmount(c); }
                    return true;
                }
            }
            int ax = buyRect(0)[0];
            int ay = buyRect(opts.size() + (ar >= 0 ? 1 : 0))[1] + 6 + 11;
            if (in(mx, my, ax + 96, ay, 80, 18)) { buyAmount(c); return true; }
            int qx = ax + 96 + 86;
            for (String q : new String[]{"16", "32", "128", "256", "576"}) {
                int w = field_22793.method_1727(q) + 10;
                if (in(mx, my, qx, ay, w, 18)) { amountBox.method_1852(q); buyAmount(c); return true; }
                qx += w + 3;
            }
            return false;
        }

        // Mengenfeld bestätigen: Abkürzungen auflösen, sonst nur die Ziffern
        // nehmen; dann die Eigene-Menge-Option klicken.
        private void buyAmount(Entry c) {
            String amt = ChatHelpers.expand(amountBox.method_1882());
            if (amt == null || amt.isBlank()) amt = amountBox.method_1882().replaceAll("[^0-9]", "");
            if (amt.isBlank() || amt.equals("0")) return;
            AmountFlow.start(amt);
            click(c.slot(), 0, false);
        }

        // ── Slot- und Kategorielogik ───────────

        private class_1799 at(int slot) {
            return slot < 0 || slot >= menu.field_7761.size() ? class_1799.field_8037
                    : menu.field_7761.get(slot).method_7677();
        }

        private int bottomRow() { return (rowsC - 1) * 9; }

        private java.util.List<Entry> categories() {
            java.util.List<Entry> out = new java.util.ArrayList<>();
            for (int r = 0; r < rowsC; r++) {
                class_1799 s = at(r * 9);
                if (filler(s) || id(s).endsWith("_door")) continue;
                out.add(new Entry(r * 9, s));
            }
            return out;
        }

        private boolean ordersView() {
            if (categories().size() >= 2) return false;
            for (int i = bottomRow(); i < containerSlots; i++) {
                String id = id(at(i));
                if (id.endsWith("_door") || id.equals("hopper")) return true;
            }
            return false;
        }

        private Entry find(java.util.function.Predicate<String> idTest, boolean bottomOnly) {
            for (int i = bottomOnly ? bottomRow() : 0; i < containerSlots; i++) {
                class_1799 s = at(i);
                if (filler(s)) continue;
                if (idTest.test(id(s))) return new Entry(i, s);
            }
            return null;
        }

        private Entry bell() {
            for (int r = 0; r < rowsC - 1; r++) {
                class_1799 s = at(r * 9 + 8);
                if (!filler(s) && id(s).equals("bell")) return new Entry(r * 9 + 8, s);
            }
            return null;
        }

        private Entry ordersButton() { return find(id -> id.contains("book"), true); }

        private Entry backButton() { return find(id -> id.endsWith("_door"), true); }

        // Rasterinhalt: alle gesammelten Seiten, die aktuelle live aus dem Menü
        private java.util.List<Entry> content() {
            if (buyView()) return java.util.List.of();
            java.util.List<Entry> live = live();
            if (ordersView() || pages.isEmpty()) return filterText(live);
            java.util.List<Entry> out = new java.util.ArrayList<>();
            for (int p = 0; p < pages.size(); p++) {
                if (p == curPage) for (Entry e : live) out.add(new Entry(e.slot(), e.stack(), p));
                else out.addAll(pages.get(p));
            }
            return filterText(out); // vorab durchsuchen, ohne jede Seite zu öffnen
        }

        // lokale Textsuche (Material oder Anzeigename enthält die Eingabe);
        // Auftragsansicht wird nicht gefiltert
        private java.util.List<Entry> filterText(java.util.List<Entry> in) {
            String q = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
            if (q.isEmpty() || ordersView()) return in;
            java.util.List<Entry> out = new java.util.ArrayList<>();
            for (Entry e : in)
                if (plain(e.stack()).toLowerCase(java.util.Locale.ROOT).contains(q)
                        || material(e.stack()).toLowerCase(java.util.Locale.ROOT)
                                .contains(q.replace(' ', '_')))
                    out.add(e);
            return out.isEmpty() ? in : out; // ohne Treffer: unverändert zeigen
        }

        private java.util.List<Entry> live() {
            boolean cats = !ordersView();
            Entry bell = bell();
            java.util.List<Entry> out = new java.util.ArrayList<>();
            for (int i = 0; i < bottomRow(); i++) {
                if (cats && i % 9 == 0) continue;
                if (bell != null && bell.slot() == i) continue;
                class_1799 s = at(i);
                if (filler(s)) continue;
                // Auftragsfilter: Alle/Kaufaufträge/Verkaufsangebote/Einsammelbar
                if (!cats) {
                    int k = orderKind(s);
                    if ((orderFilter == 1 && k != 1) || (orderFilter == 2 && k != 2)
                            || (orderFilter == 3 && !claimable(s))) continue;
                }
                out.add(new Entry(i, s));
            }
            return out;
        }

        private java.util.List<Entry> actions() {
            java.util.List<Entry> out = new java.util.ArrayList<>();
            for (int i = bottomRow(); i < containerSlots; i++) {
                class_1799 s = at(i);
                if (filler(s)) continue;
                String id = id(s);
                if (id.contains("book") || id.endsWith("_sign") || id.endsWith("_door")) continue;
                if (ordersView() || (i % 9 != 0 && !isNext(s) && !isPrev(s))) out.add(new Entry(i, s));
            }
            return out;
        }
        private int bellW() {
            return 24 + field_22793.method_1727(I18n.t("Sofort verkaufen")) + 6;
        }

        private int[] ordersRect(Entry bell) {
            int w = 24 + field_22793.method_1727(I18n.t("Aufträge")) + 6;
            int right = px + pw - 8 - (bell != null ? bellW() + 6 : 0);
            return new int[]{right - w, py + 5, w};
        }

        private static boolean isNext(class_1799 s) {
            String n = plain(s).toLowerCase(java.util.Locale.ROOT);
            return !id(s).endsWith("_door") && (n.contains("weiter") || n.contains("nächste")
                    || n.equals("next") || n.contains("next page"));
        }

        private static boolean isPrev(class_1799 s) {
            String n = plain(s).toLowerCase(java.util.Locale.ROOT);
            return !id(s).endsWith("_door") && (n.contains("zurück") || n.contains("vorherige")
                    || n.contains("previous"));
        }

        private Entry arrow(boolean next) {
            for (int i = bottomRow(); i < containerSlots; i++) {
                class_1799 s = at(i);
                if (filler(s)) continue;
                if (next ? isNext(s) : isPrev(s)) return new Entry(i, s);
            }
            return null;
        }

        private String sig() {
            StringBuilder b = new StringBuilder();
            for (Entry e : live())
                b.append(e.slot()).append(id(e.stack())).append(e.stack().method_7947()).append(';');
            return b.toString();
        }

        // Slot-Klick ohne Klickgeräusch (für das Blättern)
        private void quiet(int slot) {
            class_310 mc = field_22787;
            if (mc.field_1761 == null || mc.field_1724 == null) return;
            mc.field_1761.method_2906(menu.field_7763, slot, 0, class_1713.field_7790, mc.field_1724);
        }

        // Seiteninhalte sammeln; beim Laden automatisch weiterblättern
        // (höchstens 40 Seiten) und ausstehende Klicks auf anderen Seiten ausführen.
        private void pageTick() {
            if (ordersView()) return; // Aufträge manuell durchklicken
            String sg = sig();
            if (menu.field_7763 != lastCid || (nav != 0 && !sg.equals(lastSig))) {
                lastCid = menu.field_7763; recorded = false; settle = 0;
            }
            if (recorded || (live().isEmpty() && arrow(true) == null)) return;
            // Erst aufnehmen, wenn sich der Inhalt einige Ticks lang nicht mehr ändert.
            if (!sg.equals(lastSig)) { lastSig = sg; settle = 0; return; }
            if (++settle < 2) return;
            recorded = true;
            if (nav == 1) curPage++;
            else if (nav == -1) curPage = Math.max(0, curPage - 1);
            else if (nav == 2) curPage = 0;
            else { pages.clear(); curPage = 0; loading = true; pending = null; }
            nav = 0;
            while (pages.size() <= curPage) pages.add(new java.util.ArrayList<>());
            java.util.List<Entry> snap = new java.util.ArrayList<>();
            for (Entry e : live()) snap.add(new Entry(e.slot(), e.stack().method_7972(), curPage));
            pages.set(curPage, snap);
            if (pending != null) {
                if (pending[0] == curPage) {
                    int[] p = pending; pending = null;
                    click(p[1], p[2], p[3] == 1);
                } else goToward(pending[0]);
                return;
            }
            if (loading) {
                Entry next = arrow(true);
                if (next != null && curPage < 40) { nav = 1; quiet(next.slot()); }
                else loading = false;
            }
        }

        // Eine Seite genau erreichen: weiter klicken, rückwärts klicken oder
        // notfalls die Kategorie dieser Seite neu öffnen.
        private void goToward(int page) {
            if (page > curPage) {
                Entry n = arrow(true);
                if (n != null) { nav = 1; quiet(n.slot()); return; }
            } else {
                Entry p = arrow(false);
                if (p != null) { nav = -1; quiet(p.slot()); return; }
                for (Entry c : categories()) {
                    if (c.stack().method_7958() || plain(c.stack()).equalsIgnoreCase(activeCat)) {
                        nav = 2; quiet(c.slot()); return;
                    }
                }
            }
            pending = null; // nicht mehr erreichbar
        }

        private boolean clickEntry(Entry e, int button, boolean shift) {
            if (e.page() >= 0 && e.page() != curPage && !ordersView()) {
                loading = false;
                pending = new int[]{e.page(), e.slot(), button, shift ? 1 : 0};
                goToward(e.page());
                field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
                return true;
            }
            return click(e.slot(), button, shift);
        }

        // ── Layout ──────────────────────────────────────────────────────

        private int gridX() { return px + SIDE + 12; }
        private int gridY() { return py + HEAD + 6; }
        private int gridW() { return pw - SIDE - 20; }
        // Inventar je nach Fenstergröße 1 oder 4 Reihen, festes Zellenraster
        private int invRows() { return ph >= 300 ? 4 : 1; }
        private int bottomH() { return invRows() * 16 + 8; }
        private int gridH() { return ph - HEAD - 20 - bottomH() - 10; }
        private int cols() { return Math.max(1, (gridW() + GAP) / (CW + GAP)); }
        private int invX() { return gridX(); }
        private int invY() { return py + ph - bottomH(); }

        @Override
        public void method_25394(class_332 g, int rmx, int rmy, float pt) {
            // Über der offenen Vorschlagsliste gilt die Maus als außerhalb,
            // damit darunter nichts hervorgehoben wird und kein Tooltip erscheint
            boolean overSugg = suggOpen() && in(rmx, rmy, search.method_46426(),
                    search.method_46427() + search.method_25364() + 2, suggW(), sugg.size() * 18 + 4);
            int mx = overSugg ? -10000 : rmx;
            int my = overSugg ? -10000 : rmy;
            if (!dragStack.method_7960() && !dragging
                    && Math.abs(mx - dragX) + Math.abs(my - dragY) > 4) dragging = true;
            g.method_25294(0, 0, field_22789, field_22790, Theme.DIM);
            Theme.box(g, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);
            g.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);
            boolean orders = ordersView();
            // Kopfzeile
            g.method_51433(field_22793, "⚖ " + I18n.t("Marktplatz"), px + 10, py + 9, Theme.TEXT, false);

            java.util.List<class_2561> tipText = null;
            class_1799 tip = null;
            Entry bell = bell();
            if (bell != null) {
                String l = I18n.t("Sofort verkaufen");
                int w = 24 + field_22793.method_1727(l) + 6, bx = px + pw - w - 8, by = py + 5;
                boolean hv = in(mx, my, bx, by, w, 18);
                Theme.box(g, bx, by, w, 18, hv ? Theme.CARD_ON : Theme.BUTTON, Theme.ACCENT);
                g.method_51427(bell.stack(), bx + 3, by + 1);
                g.method_51433(field_22793, l, bx + 22, by + 5, Theme.ACCENT, false);
                if (hv) tip = bell.stack();
            }
            Entry ob = ordersButton();
            if (ob != null && !orders) {
                int[] r = ordersRect(bell);
                boolean hv = in(mx, my, r[0], r[1], r[2], 18);
                Theme.box(g, r[0], r[1], r[2], 18, hv ? Theme.BUTTON_HOVER : Theme.BUTTON, Theme.BUTTON_EDGE);
                g.method_51427(ob.stack(), r[0] + 3, r[1] + 1);
                g.method_51433(field_22793, I18n.t("Aufträge"), r[0] + 22, r[1] + 5, Theme.TEXT, false);
                if (hv) tip = ob.stack();
            }
            if (!orders && (loading || pending != null || pages.size() > 1)) {
                String st = pending != null ? I18n.t("Wechsle zu Seite ") + (pending[0] + 1) + " …"
                        : loading ? I18n.t("Lade Seiten … ") + pages.size()
                        : pages.size() + " " + I18n.t("Seiten geladen");
                g.method_51433(field_22793, st, px + 10, py + ph - 14,
                        loading || pending != null ? Theme.ACCENT_SOFT : Theme.FAINT, false);
            }

            // Kategorie-/Auftragsspalte
            Theme.box(g, px + 6, py + HEAD, SIDE, ph - HEAD - 6, Theme.SURFACE, Theme.CARD_EDGE);
            int cy = py + HEAD + 6;
            if (!orders) {
                g.method_51433(field_22793, I18n.t("Kategorien"), px + 12, cy, Theme.FAINT, false);
                cy += 11;
                for (Entry c : categories()) {
                    String name = plain(c.stack());
                    boolean on = c.stack().method_7958() || name.equalsIgnoreCase(activeCat);
                    boolean hv = in(mx, my, px + 10, cy, SIDE - 8, 22);
                    Theme.box(g, px + 10, cy, SIDE - 8, 22,
                            on ? Theme.CARD_ON : hv ? Theme.CARD_HOVER : Theme.CARD,
                            on ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
                    g.method_51427(c.stack(), px + 13, cy + 3);
                    g.method_51433(field_22793, field_22793.method_27523(name, SIDE - 34),
                            px + 33, cy + 7, on ? Theme.ACCENT : Theme.TEXT, false);
                    if (hv) tip = c.stack();
                    cy += 25;
                }
            } else {
                Entry back = backButton();
                if (back != null) {
                    boolean hv = in(mx, my, px + 10, cy, SIDE - 8, 22);
                    Theme.box(g, px + 10, cy, SIDE - 8, 22, hv ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
                    g.method_51427(back.stack(), px + 13, cy + 3);
                    g.method_51433(field_22793, "← " + I18n.t("Marktplatz"), px + 33, cy + 7, Theme.TEXT, false);
                    if (hv) tip = back.stack();
                    cy += 25 + 5;
                }
                g.method_51433(field_22793, I18n.t("Aufträge"), px + 12, cy, Theme.FAINT, false);
                cy += 11;
                int[] counts = orderCounts();
                String[] names = {I18n.t("Alle"), I18n.t("Kaufaufträge"), I18n.t("Verkaufsangebote"), I18n.t("Einsammelbar")};
                class_1799[] icons = {
                        new class_1799(class_1802.field_8674),
                        new class_1799(class_1802.field_8687),
                        new class_1799(class_1802.field_8695),
                        new class_1799(class_1802.field_8106)};
                for (int i = 0; i < 4; i++) {
                    boolean on = orderFilter == i;
                    boolean hv = in(mx, my, px + 10, cy, SIDE - 8, 22);
                    Theme.box(g, px + 10, cy, SIDE - 8, 22,
                            on ? Theme.CARD_ON : hv ? Theme.CARD_HOVER : Theme.CARD,
                            on ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
                    g.method_51427(icons[i], px + 13, cy + 3);
                    g.method_51433(field_22793,
                            field_22793.method_27523(names[i], SIDE - 52), px + 33, cy + 7,
                            on ? Theme.ACCENT : Theme.TEXT, false);
                    String n = String.valueOf(counts[i]);
                    g.method_51433(field_22793, n, px + SIDE - 4 - field_22793.method_1727(n),
                            cy + 7, i == 3 && counts[3] > 0 ? Theme.GREEN : Theme.FAINT, false);
                    cy += 25;
                }
            }

            // Inhaltsraster mit Scroll
            java.util.List<Entry> items = content();
            int cols = cols(), gx = gridX(), gy = gridY();
            int rows = (items.size() + cols - 1) / cols;
            maxScroll = Math.max(0, rows * (CH + GAP) - GAP - gridH());
            scroll = Math.max(0, Math.min(scroll, maxScroll));
            g.method_44379(gx, gy, gx + gridW(), gy + gridH());
            if (items.isEmpty() && !buyView())
                g.method_25300(field_22793,
                        orders ? I18n.t("Keine Aufträge in dieser Ansicht") : I18n.t("Keine Items auf dieser Seite"),
                        gx + gridW() / 2, gy + 20, Theme.FAINT);
            for (int i = 0; i < items.size(); i++) {
                Entry e = items.get(i);
                int x = gx + (i % cols) * (CW + GAP), y = gy + (i / cols) * (CH + GAP) - (int) scroll;
                if (y + CH < gy || y > gy + gridH()) continue;
                boolean hv = in(mx, my, x, y, CW, CH) && my >= gy && my < gy + gridH();
                boolean claim = orders && claimable(e.stack());
                Theme.box(g, x, y, CW, CH, hv ? Theme.BUTTON_HOVER : Theme.BUTTON,
                        claim ? Theme.GREEN : Theme.BUTTON_EDGE);
                int ix = x + (CW - 16) / 2, iy = y + CH - 21;
                g.method_51427(e.stack(), ix, iy);
                g.method_51431(field_22793, e.stack(), ix, iy);
                if (orders) {
                    int k = orderKind(e.stack());
                    smallName(g, plain(e.stack()), x, y + 3, CW);
                    g.method_25294(x + 2, y + 2, x + 5, y + 5,
                            k == 1 ? 0xFF5AD07A : k == 2 ? Theme.ACCENT : Theme.FAINT);
                    long[] f = filled(e.stack());
                    if (f != null && f[1] > 0) {
                        int bw = CW - 6, fw = (int) Math.min(bw, bw * f[0] / f[1]);
                        g.method_25294(x + 3, y + CH - 4, x + 3 + bw, y + CH - 2, 0xFF2A2B31);
                        g.method_25294(x + 3, y + CH - 4, x + 3 + fw, y + CH - 2,
                                f[0] >= f[1] ? Theme.GREEN : Theme.ACCENT);
                    }
                } else smallName(g, plain(e.stack()), x, y + 3, CW);
                if (hv && !dragging) tip = e.stack();
            }
            g.method_44380();
            if (maxScroll > 0) {
                int bh = Math.max(16, gridH() * gridH() / (gridH() + maxScroll));
                int by = gy + (int) ((gridH() - bh) * (scroll / maxScroll));
                g.method_25294(gx + gridW() + 2, by, gx + gridW() + 4, by + bh, Theme.FAINT);
            }
            // Inventar und Aktionsleiste unten
            int ix0 = invX(), iy0 = invY();
            g.method_25294(gridX(), iy0 - 5, gridX() + gridW(), iy0 - 4, Theme.CARD_EDGE);
            for (int k = 0; k < invRows() * 9; k++) {
                int slot = invSlot(k), x = ix0 + (k % 9) * INV, y = iy0 + (k / 9) * INV;
                g.method_25294(x, y, x + INV - 1, y + INV - 1, Theme.INNER);
                class_1799 s = at(slot);
                if (s.method_7960()) continue;
                boolean hv = in(mx, my, x, y, INV - 1, INV - 1);
                if (hv) g.method_25294(x, y, x + INV - 1, y + INV - 1, Theme.BUTTON_HOVER);
                Matrix3x2fStack pose = g.method_51448(); // leicht verkleinert in die 15-Pixel-Zelle
                pose.pushMatrix();
                pose.translate(x, y);
                pose.scale(0.9375f, 0.9375f);
                g.method_51427(s, 0, 0);
                pose.popMatrix();
                if (hv && !dragging) tip = s;
            }
            if (invRows() > 1) g.method_51433(field_22793,
                    I18n.t("Rechtsklick auf ein Item im Inventar = im Markt suchen"),
                    ix0, iy0 - 14 + 0, Theme.FAINT, false);
            int bx = ix0 + 9 * INV + 10, by = iy0, right = gridX() + gridW();
            for (Entry a : actions()) {
                String label = plain(a.stack());
                int w = 24 + field_22793.method_1727(label) + 6;
                if (bx + w > right - 66) { bx = ix0 + 9 * INV + 10; by += 24; if (by + 22 > py + ph - 4) break; }
                boolean hv = in(mx, my, bx, by, w, 22);
                Theme.box(g, bx, by, w, 22, hv ? Theme.BUTTON_HOVER : Theme.BUTTON, Theme.BUTTON_EDGE);
                g.method_51427(a.stack(), bx + 3, by + 3);
                g.method_51433(field_22793, label, bx + 22, by + 7, Theme.TEXT, false);
                if (hv) tip = a.stack();
                bx += w + 4;
            }
            // Original-Schalter (ganz rechts unten), öffnet das echte Menü
            int ox = right - 60, oy = py + ph - 26;
            boolean oh = in(mx, my, ox, oy, 60, 20);
            Theme.box(g, ox, oy, 60, 20, oh ? Theme.BUTTON_HOVER : Theme.BUTTON_OFF, Theme.BUTTON_EDGE);
            g.method_25300(field_22793, I18n.t("Original"), ox + 30, oy + 6, Theme.MUTED);
            buyTip = null;
            if (buyView()) renderBuy(g, mx, my);
            else amountBox.field_22764 = false;
            if (buyTip != null) tip = buyTip;
            super.method_25394(g, mx, my, pt); // Suchfeld + Widgets
            // Drop-Feedback über der Suche
            boolean dropTarget = dragging && search.method_25405(mx, my);
            if (dragging) {
                int c = dropTarget ? Theme.GREEN : Theme.ACCENT;
                g.method_25294(search.method_46426() - 2, search.method_46427() - 2,
                        search.method_46426() + search.method_25368() + 2, search.method_46427() - 1, c);
                g.method_25294(search.method_46426() - 2, search.method_46427() + search.method_25364() + 1,
                        search.method_46426() + search.method_25368() + 2,
                        search.method_46427() + search.method_25364() + 2, c);
            }
            if (search.method_1882().isEmpty() && !search.method_25370()) // Platzhalter
                g.method_51433(field_22793, dragging ? I18n.t("Hier ablegen = suchen")
                        : I18n.t("Markt durchsuchen …"),
                        search.method_46426() + 4, search.method_46427() + 3, Theme.FAINT, false);
            if (search.method_25370() && !sugg.isEmpty()) {
                int sx = search.method_46426(), sy = search.method_46427() + search.method_25364() + 2;
                int sw = Math.max(search.method_25368(), 200);
                Theme.box(g, sx, sy, sw, sugg.size() * 18 + 4, Theme.WINDOW, Theme.ACCENT);
                for (int i = 0; i < sugg.size(); i++) {
                    String m = sugg.get(i); int ry = sy + 2 + i * 18;
                    boolean hv = in(rmx, rmy, sx, ry, sw, 18) || i == suggSel;
                    if (hv) g.method_25294(sx + 1, ry, sx + sw - 1, ry + 18, Theme.BUTTON_HOVER);
                    if (m.equals("\u0000clear")) {
                        g.method_51433(field_22793, "✕ " + I18n.t("Suchverlauf leeren"), sx + 6, ry + 5,
                                hv ? Theme.RED : Theme.FAINT, false);
                    } else {
                        g.method_51427(new class_1799(item(m)), sx + 3, ry + 1);
                        g.method_51433(field_22793, field_22793.method_27523(
                                names().getOrDefault(m, m), sw - 90), sx + 23, ry + 5, Theme.TEXT, false);
                        MarketPrices.Price p = MarketPrices.market(m);
                        if (p != null) {
                            double v = !Double.isNaN(p.sell()) ? p.sell() : p.buy();
                            if (!Double.isNaN(v)) {
                                String ps = MarketPrices.money(v, true);
                                g.method_51433(field_22793, ps, sx + sw - 6
                                        - field_22793.method_1727(ps), ry + 5, Theme.ACCENT, false);
                            }
                        }
                    }
                }
            }
            // gezogenes Item zuletzt über allem, sonst Tooltip
            if (dragging && !dragStack.method_7960()) g.method_51427(dragStack, mx - 8, my - 8);
            else if (tip != null) g.method_51446(field_22793, tip, mx, my);
            else if (tipText != null) g.method_51434(field_22793, tipText, mx, my);
        }

        // Item-Namen klein umbrochen in der Kachel (halbe Schriftgröße)
        private void smallName(class_332 g, String name, int x, int y, int w) {
            Matrix3x2fStack pose = g.method_51448();
            int max = (w - 4) * 2; // halbe Schrift → doppelt so viele Pixel je Zeile
            java.util.List<String> lines = new java.util.ArrayList<>();
            String rest = name;
            while (!rest.isEmpty() && lines.size() < 2) {
                String part = field_22793.method_27523(rest, max);
                if (part.length() < rest.length() && lines.size() == 0) {
                    int sp = part.lastIndexOf(' ');
                    if (sp > 0) part = part.substring(0, sp);
                } else if (part.length() < rest.length())
                    part = field_22793.method_27523(rest, max - field_22793.method_1727("…")) + "…";
                lines.add(part);
                rest = rest.substring(Math.min(rest.length(), part.length())).trim();
                if (part.endsWith("…")) break;
            }
            pose.pushMatrix();
            pose.translate(x + w / 2f, y);
            pose.scale(0.5f, 0.5f);
            for (int i = 0; i < lines.size(); i++)
                g.method_51433(field_22793, lines.get(i),
                        -field_22793.method_1727(lines.get(i)) / 2, i * 10, 0xFFE8D9B5, false);
            pose.popMatrix();
        }

        private void pickDrop(String m) {
            if (m.equals(CLEAR)) {
                DropHiderConfig.marketHistory = "";
                DropHiderConfig.save();
                sugg = dropList(query);
                return;
            }
            search(m);
        }

        private boolean suggOpen() {
            return search != null && search.method_25370() && !sugg.isEmpty();
        }
        private int suggW() { return Math.max(search.method_25368(), 200); }

        private int[] orderCounts() {
            int[] c = new int[4];
            for (int i = 0; i < containerSlots - 9; i++) {
                class_1799 s = at(i);
                if (filler(s)) continue;
                c[0]++;
                int k = orderKind(s);
                if (k == 1) c[1]++;
                if (k == 2) c[2]++;
                if (claimable(s)) c[3]++;
            }
            return c;
        }
        private int invSlot(int k) {
            int hotbarStart = containerSlots + 27;
            if (invRows() == 1) return hotbarStart + k;              // nur Hotbar
            return k < 27 ? containerSlots + k : hotbarStart + (k - 27);
        }

        @Override
        public void method_25420(class_332 g, int mx, int my, float pt) {} // kein Hintergrund-Blur

        private static boolean in(double mx, double my, int x, int y, int w, int h) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        @Override
        public boolean method_25402(class_11909 click, boolean dbl) {
            double mx = click.comp_4798(), my = click.comp_4799();
            int button = click.method_74245();
            // Vorschlagsliste: Klick auf einen Namen startet die Suche.
            if (search.method_25370() && !sugg.isEmpty()) {
                int sx = search.method_46426(), sy = search.method_46427() + search.method_25364() + 2;
                int sw = Math.max(search.method_25368(), 200);
                for (int i = 0; i < sugg.size(); i++) {
                    if (in(mx, my, sx, sy + 2 + i * 18, sw, 18)) { pickDrop(sugg.get(i)); return true; }
                }
            }
            // Klicks ins Suchfeld durchreichen, außerhalb verliert es den Fokus.
            if (search.method_25405(mx, my)) return super.method_25402(click, dbl);
            search.method_25365(false);
            boolean orders = ordersView();
            Entry bell = bell();
            if (bell != null) {
                int w = 24 + field_22793.method_1727(I18n.t("Sofort verkaufen")) + 6;
                if (in(mx, my, px + pw - w - 8, py + 5, w, 18)) return click(bell.slot(), button, false);
            }
            Entry ob = ordersButton();
            if (ob != null && !orders) {
                int[] r = ordersRect(bell);
                if (in(mx, my, r[0], r[1], r[2], 18)) {
                    orderFilter = 0; loading = false;
                    return click(ob.slot(), button, false);
                }
            }
            // Original-Schalter: aktuelles Menü bleibt offen, nur das Design fällt weg.
            int right = gridX() + gridW();
            if (in(mx, my, right - 60, py + ph - 26, 60, 20)) {
                bypass = true;
                field_22787.method_1507(original);
                return true;
            }
            // Seitenspalte: Kategorien bzw. Zurück-Knopf und Auftragsfilter.
            int cy = py + HEAD + 6;
            if (!orders) {
                cy += 11;
                for (Entry c : categories()) {
                    if (in(mx, my, px + 10, cy, SIDE - 8, 22)) {
                        activeCat = plain(c.stack());
                        query = "";
                        return click(c.slot(), button, false);
                    }
                    cy += 25;
                }
            } else {
                Entry back = backButton();
                if (back != null) {
                    if (in(mx, my, px + 10, cy, SIDE - 8, 22)) return click(back.slot(), button, false);
                    cy += 25 + 5;
                }
                cy += 11;
                for (int i = 0; i < 4; i++) {
                    if (in(mx, my, px + 10, cy, SIDE - 8, 22)) { orderFilter = i; scroll = 0; return true; }
                    cy += 25;
                }
            }
            // Detailansicht: Mengenfeld/Schnellwerte und die Anbieterzeilen
            if (amountBox.field_22764 && amountBox.method_25405(mx, my))
                return super.method_25402(click, dbl);
            amountBox.method_25365(false);
            if (buyView() && clickBuy(mx, my, button)) return true;
            // Inhaltsgrid innerhalb seines Sichtbereichs.
            java.util.List<Entry> items = content();
            int cols = cols(), gx = gridX(), gy = gridY();
            if (my >= gy && my < gy + gridH()) {
                for (int i = 0; i < items.size(); i++) {
                    int x = gx + (i % cols) * (CW + GAP), y = gy + (i / cols) * (CH + GAP) - (int) scroll;
                    if (in(mx, my, x, y, CW, CH)) {
                        if (button == 0) {
                            // Linksklick erst beim Loslassen ausführen; wird
                            // gezogen, kann das Item auf die Suche fallen
                            startDrag(items.get(i).stack(), i, mx, my);
                            dragEntry = items.get(i);
                            return true;
                        }
                        return clickEntry(items.get(i), button, field_22787.method_74187());
                    }
                }
            }
            // Inventar: Linksklick = Drag auf die Suche, Rechtsklick = im Markt suchen
            for (int k = 0; k < invRows() * 9; k++) {
                int x = invX() + (k % 9) * INV, y = invY() + (k / 9) * INV;
                if (in(mx, my, x, y, INV - 1, INV - 1)) {
                    class_1799 s = at(invSlot(k));
                    if (s.method_7960()) return true;
                    if (button == 1) search(material(s));
                    else { startDrag(s, -1, mx, my); dragEntry = null; } // -1 = kein Quellslot
                    return true;
                }
            }
            // Aktionsknöpfe neben dem Inventar
            int bx = invX() + 9 * INV + 10, by = invY();
            for (Entry a : actions()) {
                int w = 24 + field_22793.method_1727(plain(a.stack())) + 6;
                if (bx + w > right - 66) { bx = invX() + 9 * INV + 10; by += 24; }
                if (in(mx, my, bx, by, w, 22))
                    return click(a.slot(), button, field_22787.method_74187());
                bx += w + 4;
            }
            return super.method_25402(click, dbl);
        }

        // Drag starten (gemerkt für den Zieh-Suche-Drop)
        private void startDrag(class_1799 s, int slot, double mx, double my) {
            this.dragStack = s.method_7972();
            this.dragSlot = slot;
            this.dragX = mx; this.dragY = my; this.dragging = false;
        }

        // Während eines eigenen Drags nur die Zieh-Schwelle prüfen.
        @Override
        public boolean method_25403(class_11909 click, double dx, double dy) {
            if (!dragStack.method_7960()) {
                if (!dragging && Math.abs(click.comp_4798() - dragX) + Math.abs(click.comp_4799() - dragY) > 4) dragging = true;
                return true;
            }
            return super.method_25403(click, dx, dy);
        }

        // Loslassen: nach dem Ziehen über der Suche suchen, ohne Ziehen den Eintrag klicken.
        @Override
        public boolean method_25406(class_11909 click) {
            if (!dragStack.method_7960()) {
                class_1799 s = dragStack;
                int slot = dragSlot;
                boolean was = dragging || Math.abs(click.comp_4798() - dragX) + Math.abs(click.comp_4799() - dragY) > 4;
                Entry pressed = dragEntry;
                dragEntry = null; dragStack = class_1799.field_8037; dragSlot = -1; dragging = false;
                if (was) {
                    if (search.method_25405(click.comp_4798(), click.comp_4799())) search(material(s));
                    return true;
                }
                // kleiner Klick (kein Ziehen): verzögert ausführen
                if (pressed != null) return clickEntry(pressed, 0, field_22787.method_74187());
                return true;
            }
            return super.method_25406(click);
        }

        // Klick an den Server durchreichen (nur Links- und Rechtsklick).
        private boolean click(int slot, int button, boolean shift) {
            class_310 mc = field_22787;
            if (mc.field_1761 == null || mc.field_1724 == null || button > 1) return true;
            mc.field_1761.method_2906(menu.field_7763, slot, button,
                    shift ? class_1713.field_7794 : class_1713.field_7790, mc.field_1724);
            mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
            return true;
        }

        @Override
        public boolean method_25401(double mx, double my, double h, double v) {
            scroll = Math.max(0, Math.min(maxScroll, scroll - v * 20));
            return true;
        }

        // Tasten: Vorschlagsliste, Mengenfeld; die Inventartaste schließt das Server-Menü.
        @Override
        public boolean method_25404(class_11908 key) {
            if (search.method_25370()) {
                int k = key.comp_4795();
                if (k == 264 && !sugg.isEmpty()) { suggSel = (suggSel + 1) % sugg.size(); return true; }
                if (k == 265 && !sugg.isEmpty()) { suggSel = (suggSel - 1 + sugg.size()) % sugg.size(); return true; }
                if (k == 257 || k == 335) { if (!sugg.isEmpty()) pickDrop(sugg.get(Math.min(suggSel, sugg.size() - 1))); return true; }
                if (k == 256) { search.method_25365(false); return true; }
            } else if (amountBox != null && amountBox.method_25370()) {
                // ENTER im Mengenfeld = direkt kaufen
                if (key.comp_4795() == 257 || key.comp_4795() == 335) {
                    Entry c = customAmount();
                    if (c != null) buyAmount(c);
                    return true;
                }
            } else if (field_22787.field_1690.field_1822.method_1417(key)) { method_25419(); return true; }
            return super.method_25404(key);
        }

        // Jeden Tick Seiten sammeln, solange das Server-Menü offen ist.
        @Override
        public void method_25393() {
            if (field_22787.field_1724 == null || field_22787.field_1724.field_7512 != menu) {
                field_22787.method_1507(null); // Server hat das Menü geschlossen
                return;
            }
            pageTick();
        }

        @Override
        public void method_25419() {
            if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
            else super.method_25419();
        }

        @Override
        public boolean method_25421() { return false; }
    }
}
