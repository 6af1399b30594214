/*
 * Shows a searchable list of help topics on the left and the selected topic's wrapped article on
 * the right, with a button that opens the topic's target tab. Typing in the search field stores
 * the query, resets the list scroll, rebuilds the filtered index list in filter and then scrolls
 * the article to its first matching line in jumpToMatch. The fields selected, listScroll,
 * textScroll and query are static, so they persist when the screen is rebuilt or reopened, while
 * shown belongs to the instance and is rebuilt by filter. Rendering clamps both scroll offsets
 * every frame, so the scroll and search handlers may push them out of range.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Tutorial-Tab: durchsuchbare Hilfe links, Artikel rechts — mit Direkt-Link in den Reiter. */
public class TutorialTab extends DropHiderTabScreen {

    /** id (= lang-Schlüssel), Symbol, Zielreiter. */
    private record Topic(String id, class_1792 icon, Category target) {}

    /**
     * List order is display order, and selected indexes into this list; each id is the suffix of
     * the title key and of the ".text" body key; the two topics with a null target hide the open
     * button.
     */
    private static final List<Topic> TOPICS = List.of(
            new Topic("start", class_1802.field_8529, Category.OVERVIEW),
            new Topic("search", class_1802.field_27070, null),
            new Topic("overview", class_1802.field_8251, Category.OVERVIEW),
            new Topic("keys", class_1802.field_8865, Category.HOTKEYS),
            new Topic("hud", class_1802.field_8143, Category.LOOK),
            new Topic("faq", class_1802.field_8360, null),
            new Topic("prices", class_1802.field_8695, Category.OVERVIEW),
            new Topic("trade", class_1802.field_8687, Category.TRADE),
            new Topic("sell", class_1802.field_8239, Category.SELL),
            new Topic("chest", class_1802.field_8106, Category.CHESTTRACKER),
            new Topic("buttons", class_1802.field_8781, Category.BUTTONS),
            new Topic("guard", class_1802.field_8076, Category.DROPLOCK),
            new Topic("echub", class_1802.field_8466, Category.OVERVIEW),
            new Topic("breakguard", class_1802.field_8377, Category.BREAKGUARD),
            new Topic("toolstats", class_1802.field_8403, Category.TOOLSTATS),
            new Topic("hand", class_1802.field_8694, Category.HAND),
            new Topic("anim", class_1802.field_8894, Category.ANIM),
            new Topic("sign", class_1802.field_8788, Category.SIGN),
            new Topic("jobs", class_1802.field_8303, Category.JOBS),
            new Topic("rtp", class_1802.field_8634, Category.RTP),
            new Topic("itemdb", class_1802.field_8361, Category.ITEMDB),
            new Topic("opsucht", class_1802.field_8137, Category.OPSUCHT),
            new Topic("market", class_1802.field_8733, Category.OPSUCHT),
            new Topic("home", class_1802.field_8789, Category.OPSUCHT),
            new Topic("trash", class_1802.field_8638, Category.OPSUCHT),
            new Topic("emotes", class_1802.field_8575, Category.EMOTES),
            new Topic("tag", class_1802.field_8448, Category.TAG),
            new Topic("games", class_1802.field_8777, Category.GAMES),
            new Topic("chatlogs", class_1802.field_8674, Category.CHATLOGS),
            new Topic("chatblock", class_1802.field_8077, Category.CHATBLOCK),
            new Topic("look", class_1802.field_27070, Category.LOOK),
            new Topic("effects", class_1802.field_8601, Category.EFFECTS),
            new Topic("particles", class_1802.field_8639, Category.PARTICLES),
            new Topic("sounds", class_1802.field_8643, Category.SOUNDS),
            new Topic("comfort", class_1802.field_8239, Category.COMFORT),
            new Topic("partner", class_1802.field_8449, Category.HELP),
            new Topic("stats", class_1802.field_8674, Category.OVERVIEW),
            new Topic("updates", class_1802.field_8557, Category.UPDATES));

    /**
     * Width of both the topic list and the search field; the article column starts 12 px to the
     * right of it.
     */
    private static final int LIST_W = 128;
    private static final int ROW_H = 18;

    /**
     * Static, so the chosen topic and both scroll positions survive reopening the tab.
     */
    private static int selected;        // Index in TOPICS
    private static int listScroll;
    private static int textScroll;
    private static String query = "";

    private class_4185 openButton;
    private class_342 search;
    /**
     * Indices into TOPICS in list order; empty when nothing matches the query.
     */
    private List<Integer> shown = new ArrayList<>();   // gefilterte TOPICS-Indizes

    public TutorialTab(class_437 parent) {
        super(parent, Category.TUTORIAL);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // The search field sits above the list at the content's top-left, and listTop starts 18 px
        // lower to leave room for it.
        search = (class_342) method_37063(new class_342(field_22793, cl(), ct(), LIST_W, 14,
                class_2561.method_43470("")));
        search.method_1880(40);
        // Restores the stored query so a reopened tab shows the same filter.
        search.method_1852(query);
        // filter runs before jumpToMatch because it may change selected, and the jump must search
        // the newly selected article.
        search.method_1863(v -> { query = v; listScroll = 0; filter(); jumpToMatch(); });
        // Without this initial pass shown would stay empty until the first keystroke.
        filter();

        // The action reads selected at click time; whether the button is visible is decided in the
        // render method.
        openButton = (class_4185) method_37063(FlatButton
                .of(class_2561.method_43471("gui.multimod.tut.open"),
                        b -> openCategory(TOPICS.get(selected).target()))
                .bounds(cl() + cw() - 110, cb() - 16, 110, 16).build());
    }

    private int textX() { return cl() + LIST_W + 12; }
    private int textW() { return cw() - LIST_W - 12; }
    private int listTop() { return ct() + 18; }
    /**
     * Never below one row. Example: 100 px between listTop and the bottom gives 100 / 18 = 5 rows.
     */
    private int listRows() { return Math.max(1, (cb() - listTop()) / ROW_H); }

    private static String title(Topic t) {
        return class_2561.method_43471("gui.multimod.tut." + t.id()).getString();
    }

    private static String body(Topic t) {
        return class_2561.method_43471("gui.multimod.tut." + t.id() + ".text").getString();
    }

    /** Filtert die Liste — Such-Treffer kommen aus dem Titel UND dem Artikeltext. */
    private void filter() {
        // Case-insensitive with Locale.ROOT; an empty or all-blank query matches every topic.
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown = new ArrayList<>();
        for (int i = 0; i < TOPICS.size(); i++) {
            Topic t = TOPICS.get(i);
            // The body is searched raw, so markup such as "# " or "• " can also match.
            if (q.isEmpty()
                    || title(t).toLowerCase(Locale.ROOT).contains(q)
                    || body(t).toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(i);
            }
        }
        // If the current topic was filtered out, the first match is chosen and the article scroll
        // reset; when nothing matches, selected keeps its old value so the article still shows.
        if (!shown.isEmpty() && !shown.contains(selected)) {
            selected = shown.get(0);
            textScroll = 0;
        }
    }

    /** Scrollt zur ersten Zeile, die den Suchbegriff enthält (Text auf Plain vereinfacht). */
    private void jumpToMatch() {
        String q = query.trim().toLowerCase(Locale.ROOT);
        textScroll = 0;
        if (q.isEmpty()) return;
        // Wrapped lines are searched so the found index matches a rendered line; a term split
        // across a wrap is not found and the scroll stays at 0.
        List<String> plain = plainLines(TOPICS.get(selected));
        for (int i = 0; i < plain.size(); i++) {
            if (plain.get(i).toLowerCase(Locale.ROOT).contains(q)) {
                textScroll = Math.max(0, i - 1);
                return;
            }
        }
    }

    /** Artikel in Textbreite umgebrochen. "# " = Überschrift, "• " = Aufzählung. */
    private List<class_5481> lines(Topic t) {
        List<class_5481> out = new ArrayList<>();
        // Each "\n"-separated paragraph is wrapped on its own; a blank paragraph becomes one empty
        // line.
        for (String para : body(t).split("\n")) {
            if (para.isBlank()) {
                out.add(class_5481.field_26385);
            } else if (para.startsWith("# ")) {
                // Headings lose the "# " marker and take the accent colour with its top (alpha)
                // byte masked off by & 0xFFFFFF.
                out.addAll(field_22793.method_1728(
                        class_2561.method_43470(para.substring(2))
                                .method_54663(Theme.ACCENT & 0xFFFFFF), textW() - 6));
            } else if (para.startsWith("• ")) {
                // Bullet text wraps 12 px narrower than plain text to make room for the prefix;
                // the first line gets "• " and continuation lines three spaces.
                List<class_5481> parts = field_22793.method_1728(
                        class_2561.method_43470(para.substring(2)), textW() - 18);
                for (int i = 0; i < parts.size(); i++) {
                    class_5481 prefix = class_2561.method_43470(i == 0 ? "• " : "   ")
                            .method_54663(Theme.ACCENT_SOFT & 0xFFFFFF).method_30937();
                    out.add(class_5481.method_30742(prefix, parts.get(i)));
                }
            } else {
                out.addAll(field_22793.method_1728(class_2561.method_43470(para), textW() - 6));
            }
        }
        return out;
    }

    private List<String> plainLines(Topic t) {
        List<String> out = new ArrayList<>();
        for (class_5481 l : lines(t)) {
            StringBuilder b = new StringBuilder();
            // Collects only code points, dropping style, so the result can be compared with the
            // lower-cased query.
            l.accept((i, style, cp) -> { b.appendCodePoint(cp); return true; });
            out.add(b.toString());
        }
        return out;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        // Platzhalter im leeren Suchfeld
        if (search.method_1882().isEmpty() && !search.method_25370()) {
            g.method_51433(field_22793, class_2561.method_43471("gui.multimod.tut.search").getString(),
                    cl() + 4, ct() + 3, Theme.FAINT, false);
        }

        int rows = listRows();
        // If fewer topics are shown than rows fit, the upper bound is negative and Math.max forces
        // 0. Example: 30 shown, 10 rows gives a maximum of 20.
        listScroll = Math.max(0, Math.min(listScroll, shown.size() - rows));
        if (shown.isEmpty()) {
            g.method_51433(field_22793, class_2561.method_43471("gui.multimod.tut.none").getString(),
                    cl() + 4, listTop() + 4, Theme.MUTED, false);
        }
        for (int i = 0; i < rows && i + listScroll < shown.size(); i++) {
            int idx = shown.get(i + listScroll);
            Topic t = TOPICS.get(idx);
            int x = cl();
            int y = listTop() + i * ROW_H;
            // The hover box excludes the 1 px gap at the bottom of each row.
            boolean hover = mouseX >= x && mouseX < x + LIST_W && mouseY >= y && mouseY < y + ROW_H - 1;
            boolean sel = idx == selected;

            g.method_25294(x, y, x + LIST_W, y + ROW_H - 1,
                    sel ? Theme.CARD_ON : (hover ? Theme.CARD_HOVER : Theme.CARD));
            if (sel) g.method_25294(x, y, x + 2, y + ROW_H - 1, Theme.ACCENT);
            g.method_51427(new class_1799(t.icon()), x + 4, y + 1);
            // The title is trimmed to LIST_W - 28 because it starts 24 px in, after the icon.
            g.method_51433(field_22793, field_22793.method_27523(title(t), LIST_W - 28),
                    x + 24, y + 5, sel ? Theme.ACCENT : Theme.TEXT, false);
        }

        // rechter Bereich: Artikel zum gewählten Thema
        Topic t = TOPICS.get(selected);
        int x = textX();
        int y = ct();
        // The box ends 20 px above the bottom, leaving room for the 16 px open button.
        Theme.box(g, x - 4, y - 2, textW() + 4, cb() - 20 - y, Theme.CARD, Theme.CARD_EDGE);
        g.method_51427(new class_1799(t.icon()), x + 2, y + 2);
        g.method_51433(field_22793, class_2561.method_43471("gui.multimod.tut." + t.id()).getString(), x + 22, y + 6, Theme.ACCENT, false);

        List<class_5481> lines = lines(t);
        int top = y + 24;
        // Lines are 10 px apart; at least one line is always shown.
        int visible = Math.max(1, (cb() - 24 - top) / 10);
        // jumpToMatch and the wheel can set values past the end; the clamp keeps the last page
        // filled.
        textScroll = Math.max(0, Math.min(textScroll, lines.size() - visible));
        for (int i = 0; i < visible && i + textScroll < lines.size(); i++) {
            g.method_51430(field_22793, lines.get(i + textScroll), x + 2, top + i * 10, Theme.TEXT, false);
        }
        // The arrow shows whenever the article is longer than the visible lines, at any scroll
        // position.
        if (lines.size() > visible) {
            g.method_51433(field_22793, "▼", x + textW() - 12, cb() - 32, Theme.FAINT, false);
        }

        // Hidden for a null target and for a topic that points back to the tutorial itself.
        openButton.field_22764 = t.target() != null && t.target() != Category.TUTORIAL;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Left of the article box the wheel moves the list one row per notch, otherwise the
        // article three lines; Math.signum ignores the scroll amount.
        if (mouseX < textX() - 4) {
            listScroll -= (int) Math.signum(scrollY);
        } else {
            textScroll -= (int) Math.signum(scrollY) * 3;
        }
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only button 0, within the list column and below listTop.
        if (event.method_74245() == 0 && event.comp_4798() >= cl() && event.comp_4798() < cl() + LIST_W
                && event.comp_4799() >= listTop()) {
            // Example: a click 40 px below listTop falls in row 40 / 18 = 2.
            int row = (int) ((event.comp_4799() - listTop()) / (double) ROW_H);
            int pos = row + listScroll;
            // row < listRows rejects clicks below the last visible row.
            if (row < listRows() && pos >= 0 && pos < shown.size()) {
                selected = shown.get(pos);
                jumpToMatch();   // springt dabei direkt zum Suchtreffer im Artikel
                return true;
            }
        }
        // Clicks elsewhere go to the superclass, which handles the tabs, button and search field.
        return super.method_25402(event, doubleClick);
    }
}
