/*
 * Lists stored chat-log sessions on the left and shows the chosen one on the right as wrapped chat
 * rows. method_25426 reloads the session list and the world chips, then lays out the widgets.
 * Every frame, method_25394 draws the session list and then the view; the view calls rebuildRows,
 * which loads entries and rewraps them only when its cache key changes. selectedId, world, query
 * and filtered are static, so they outlive rebuilds and reopening the tab. Clicks on the list set
 * selectedId and stickBottom, and the wheel moves listScroll or viewScroll, which rendering then
 * clamps to the content height.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.chat.MoneyChat;
import de.fenrilio.drophider.chatlog.ChatLogManager;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.storage.Database;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

/**
 * Tab "Chat-Logs": stored sessions per world on the left (filtered by the world chips), the chosen
 * session on the right as chat lines with time and sub-server, newest at the bottom. Search filters
 * the lines; a session can be exported as HTML or deleted, or everything wiped.
 * cfg chatLogOpsRight puts the server's own lines ("OPSUCHT » …") on the right; cfg
 * textOnlyChatLogs drops the dark chat strip behind each line. "Nur Filter-Treffer" shows only the
 * lines cfg moneyFilters (edited beside it) matches.
 */
public class ChatLogsTab extends DropHiderTabScreen {

    /**
     * Height of one session entry. The click handler divides by this same value to find the
     * clicked entry, so drawing and hit-testing stay aligned only while both use it.
     */
    private static final int SESSION_H = 24;
    /**
     * Height of one wrapped view row and of one line of the empty-list message; the view wheel
     * step is three of these.
     */
    private static final int LINE_H = 10;
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd.MM.yy HH:mm").withZone(ZoneId.systemDefault());

    // Kept static so a rebuild (or coming back to the tab) shows the same session.
    private static long selectedId = -1;
    /**
     * Chip index: 0 is "Alle", and n > 0 is the n-th key of worlds in insertion order, as
     * shownSessions reads it.
     */
    private static int world;
    private static String query = "";
    /**
     * When set, rebuildRows keeps only chat lines that MoneyChat.matches accepts.
     */
    private static boolean filtered;

    /**
     * All sessions from ChatLogManager.listSessions, refreshed on every layout; the world chip
     * only narrows what is shown from this list.
     */
    private List<ChatLogManager.SessionInfo> sessions = List.of();
    /** worldKey → label, most recently active world first. */
    private final Map<String, String> worlds = new LinkedHashMap<>();
    /**
     * Entries of the session loaded last, in stored order, so the newest end up at the bottom of
     * the view.
     */
    private List<ChatLogManager.LogEntry> entries = List.of();
    /**
     * Id whose entries are held in entries. -2 equals no selection, not even -1, so the first
     * rebuildRows after a layout always reloads.
     */
    private long loadedId = -2;
    /** Wrapped view rows: {line, kind (0 chat, 1 chat right, 2 event)} — rebuilt when the inputs change. */
    private final List<Object[]> rows = new ArrayList<>();
    /**
     * Cache key of the last wrap; the empty string matches no real key and forces a rewrap.
     */
    private String rowsKey = "";
    private int listTop, listW, viewX, viewW, viewTop, listScroll, viewScroll;
    /**
     * When set, the next renderView jumps to the last row and clears the flag; opening a session,
     * searching and filter changes set it.
     */
    private boolean stickBottom = true;
    private String status = "";
    private boolean statusOk;
    private class_342 search;

    public ChatLogsTab(class_437 parent) {
        super(parent, Category.CHATLOGS);
    }

    @Override
    protected void method_25426() {
        addTabs();
        sessions = ChatLogManager.listSessions();
        worlds.clear();
        // putIfAbsent keeps the first label seen per world, so chip order and labels follow the
        // order listSessions returns.
        for (ChatLogManager.SessionInfo s : sessions) worlds.putIfAbsent(s.worldKey(), s.label());
        List<class_2561> chips = new ArrayList<>();
        chips.add(class_2561.method_43470(I18n.t("Alle")));
        for (String label : worlds.values()) chips.add(class_2561.method_43470(label));
        // A stored chip index can point past the end after sessions were deleted. For example,
        // world 3 with only two worlds left gives three chips, so it falls back to 0.
        if (world >= chips.size()) world = 0;
        ChipBar bar = method_37063(new ChipBar(cl(), ct(), cw(), chips, () -> world, i -> {
            world = i;
            // Another world shows a different list, so the old scroll offset would no longer fit.
            listScroll = 0;
        }));
        listTop = ct() + bar.method_25364() + 6;
        // The list takes a third of the width, capped at 190; for example, cw 450 gives listW 150,
        // viewX cl()+158 and viewW 292.
        listW = Math.min(190, cw() / 3);
        viewX = cl() + listW + 8;
        viewW = cw() - listW - 8;

        int bw = 86;
        // The search field leaves room for the two buttons of width bw plus 4 each on its right.
        search = method_37063(new class_342(field_22793, viewX, listTop, viewW - 2 * (bw + 4), 16,
                class_2561.method_43470(I18n.t("Suchen"))));
        search.method_1880(60);
        search.method_1852(query);
        // Each change of the search text is kept in the static query and sends the view back to
        // the newest matches.
        search.method_1863(s -> { query = s; stickBottom = true; });
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("HTML-Export")), b -> export())
                .bounds(viewX + viewW - 2 * bw - 4, listTop, bw, 16).build());
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Sitzung löschen")), () -> {
            // Without a selection the delete button does nothing.
            if (selectedId < 0) return;
            ChatLogManager.deleteSession(selectedId);
            selectedId = -1;
            // The rebuild relists sessions and resets loadedId, so the deleted session vanishes
            // from both sides.
            requestRebuild();
        }).bounds(viewX + viewW - bw, listTop, bw, 16).build());
        int y2 = listTop + 20;
        method_37063(new ToggleSwitch(viewX, y2 + 2, class_2561.method_43470(I18n.t("OPSUCHT-Meldungen rechts")),
                () -> DropHiderConfig.chatLogOpsRight, v -> { DropHiderConfig.chatLogOpsRight = v; DropHiderConfig.save(); }));
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Alle löschen")), () -> {
            ChatLogManager.deleteAll();
            selectedId = -1;
            requestRebuild();
        }).bounds(viewX + viewW - bw, y2, bw, 16).build());
        int y3 = y2 + 20;
        method_37063(new ToggleSwitch(viewX, y3 + 2, class_2561.method_43470(I18n.t("Nur Filter-Treffer")),
                () -> filtered, v -> { filtered = v; stickBottom = true; }));
        // The filter field starts right after the switch label, whose width varies by language.
        int fx = viewX + 40 + field_22793.method_1727(I18n.t("Nur Filter-Treffer"));
        class_342 filters = method_37063(new class_342(field_22793, fx, y3, viewX + viewW - fx, 16,
                class_2561.method_43470(I18n.t("Filter"))));
        filters.method_1880(500);
        filters.method_1852(DropHiderConfig.moneyFilters);
        // The filter text is saved on every change and is part of the rebuildRows key, so the view
        // rewraps at once.
        filters.method_1863(s -> { DropHiderConfig.moneyFilters = s; DropHiderConfig.save(); stickBottom = true; });
        viewTop = y3 + 20;
        // Forces rebuildRows to reload from storage after any rebuild, for example after a delete.
        loadedId = -2;
    }

    /** Sessions of the chosen world chip. */
    private List<ChatLogManager.SessionInfo> shownSessions() {
        // Chip 0 shows every session unfiltered.
        if (world == 0) return sessions;
        // Copies the keys to reach the (world - 1)-th one. world was bounded against the chip
        // count during layout, so the index is in range.
        String key = new ArrayList<>(worlds.keySet()).get(world - 1);
        List<ChatLogManager.SessionInfo> out = new ArrayList<>();
        for (ChatLogManager.SessionInfo s : sessions) if (s.worldKey().equals(key)) out.add(s);
        return out;
    }

    private ChatLogManager.SessionInfo selected() {
        // Searches all sessions, not only the shown ones, so a selection stays exportable after
        // switching chips.
        for (ChatLogManager.SessionInfo s : sessions) if (s.id() == selectedId) return s;
        return null;
    }

    private void export() {
        ChatLogManager.SessionInfo s = selected();
        // statusOk is cleared first, so every early return shows its message in red.
        statusOk = false;
        if (s == null) { status = I18n.t("Erst eine Sitzung wählen."); return; }
        // Entries are loaded fresh from storage, so the export holds the whole session regardless
        // of search or filter.
        Path p = ChatLogManager.exportHtml(s, ChatLogManager.load(s.id()));
        // A null path means the export failed.
        if (p == null) { status = I18n.t("Export fehlgeschlagen."); return; }
        status = I18n.t("Gespeichert: ") + p.getFileName();
        statusOk = true;
        class_156.method_668().method_60932(p);
    }

    /** Rewraps the selected session when the session, search, width or alignment changed. */
    private void rebuildRows(int w) {
        // A new selection reloads entries, or empties them when the selection is -1, and clears
        // rowsKey so the rows are rewrapped.
        if (loadedId != selectedId) {
            entries = selectedId < 0 ? List.of() : ChatLogManager.load(selectedId);
            loadedId = selectedId;
            rowsKey = "";
        }
        // Any change of selection, query, width, alignment switch, entry count, filter switch or
        // filter text yields a new key, for example "12|gold|284|true|340|false|…".
        String key = selectedId + "|" + query + "|" + w + "|" + DropHiderConfig.chatLogOpsRight + "|" + entries.size()
                + "|" + filtered + "|" + DropHiderConfig.moneyFilters;
        if (key.equals(rowsKey)) return;
        rowsKey = key;
        rows.clear();
        // A blank query means no search; otherwise matching is a case-insensitive substring test.
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (ChatLogManager.LogEntry e : entries) {
            String time = ChatLogManager.formatTime(e.time());
            // A null message marks an event entry; it becomes one centred row of kind 2,
            // translated from gui.drophider.event plus the event name.
            if (e.message() == null) {
                // Separators are kept even while searching, so the sessions' breaks stay visible.
                String t = "— " + class_2561.method_43471("gui.drophider.event." + e.event()).getString()
                        + " (" + time + ") —";
                rows.add(new Object[]{class_2561.method_43470(t).method_30937(), 2});
                continue;
            }
            String plain = e.message().getString();
            // The search sees only the message text, not the time or server prefix.
            if (!q.isEmpty() && !plain.toLowerCase(Locale.ROOT).contains(q)) continue;
            if (filtered && !MoneyChat.matches(plain)) continue;
            class_5250 line = class_2561.method_43470("[" + time + "] ").method_54663(0xFF8E9099);
            // The server tag is added only when the entry has a non-empty server.
            if (e.server() != null && !e.server().isEmpty())
                line.method_10852(class_2561.method_43470("[" + e.server() + "] ").method_54663(0xFF00AAAA));
            line.method_10852(e.message());
            // With the switch on, lines whose plain text starts with "OPSUCHT" get kind 1 and are
            // drawn on the right.
            int kind = DropHiderConfig.chatLogOpsRight && plain.startsWith("OPSUCHT") ? 1 : 0;
            // Each wrapped part becomes its own row with the line's kind, so every row of a long
            // right-aligned line stays right-aligned.
            for (class_5481 part : field_22793.method_1728(line, w)) rows.add(new Object[]{part, kind});
        }
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        String opsLabel = I18n.t("OPSUCHT-Meldungen rechts");
        // These labels sit right of the two switches, which are placed at listTop + 22 and listTop
        // + 42.
        drawFit(g, opsLabel, viewX + 30, listTop + 23, viewW - 130, Theme.TEXT);
        drawFit(g, I18n.t("Nur Filter-Treffer"), viewX + 30, listTop + 43, viewW - 130, Theme.TEXT);
        // The status of the last export follows the switch label, left of "Alle löschen".
        int sx = viewX + 40 + field_22793.method_1727(opsLabel);
        // The status width stops 94 before the right edge, which leaves bw (86) plus a gap for
        // "Alle löschen".
        if (!status.isEmpty()) drawFit(g, status, sx, listTop + 23, viewX + viewW - 94 - sx, statusOk ? Theme.GREEN : Theme.RED);
        Theme.box(g, cl(), listTop, listW, cb() - listTop, Theme.INNER, Theme.CARD_EDGE);
        Theme.box(g, viewX, viewTop, viewW, cb() - viewTop, Theme.INNER, Theme.CARD_EDGE);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // The placeholder is drawn only while the search is empty and not focused.
        if (search.method_1882().isEmpty() && !search.method_25370())
            g.method_51433(field_22793, I18n.t("Im Log suchen …"), search.method_46426() + 4, search.method_46427() + 4,
                    Theme.FAINT, false);
        renderSessions(g, mouseX, mouseY);
        renderView(g);
    }

    private void renderSessions(class_332 g, int mx, int my) {
        List<ChatLogManager.SessionInfo> list = shownSessions();
        int h = cb() - listTop - 4;
        // Clamps the list scroll to the content height; for example, 10 sessions are 240 high, so
        // with h = 200 the offset stays between 0 and 40.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, list.size() * SESSION_H - h)));
        if (list.isEmpty()) {
            // The empty-list message names the first cause that holds: database unavailable,
            // module off, or simply no logs yet.
            String msg = !Database.isAvailable() ? class_2561.method_43471("gui.drophider.db_unavailable").getString()
                    : !DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHAT_LOGS)
                    ? I18n.t("Chat-Logs sind aus (Modul in der Übersicht).") : I18n.t("Noch keine Chat-Logs.");
            int y = listTop + 6;
            for (class_5481 l : field_22793.method_1728(class_2561.method_43470(msg), listW - 12)) {
                g.method_51430(field_22793, l, cl() + 6, y, Theme.FAINT, false);
                y += LINE_H;
            }
            return;
        }
        g.method_44379(cl() + 1, listTop + 1, cl() + listW - 1, cb() - 1);
        for (int i = 0; i < list.size(); i++) {
            ChatLogManager.SessionInfo s = list.get(i);
            // Entry i sits at listTop + 2 + i·24 minus the scroll, the inverse of the index
            // formula in method_25402.
            int y = listTop + 2 + i * SESSION_H - listScroll;
            // Entries entirely above or below the box are skipped.
            if (y + SESSION_H < listTop || y > cb()) continue;
            boolean sel = s.id() == selectedId;
            // Hover also requires the pointer to be inside the box, so an entry scrolled under its
            // edge is not highlighted.
            boolean hover = mx >= cl() && mx < cl() + listW && my >= y && my < y + SESSION_H - 2
                    && my >= listTop && my < cb();
            if (sel || hover) g.method_25294(cl() + 2, y, cl() + listW - 2, y + SESSION_H - 2,
                    sel ? Theme.CARD_ON : Theme.CARD_HOVER);
            if (sel) g.method_25294(cl() + 2, y + 2, cl() + 4, y + SESSION_H - 4, Theme.ACCENT);
            drawFit(g, s.label(), cl() + 8, y + 3, listW - 14, sel ? Theme.ACCENT : Theme.TEXT);
            drawFit(g, DATE.format(Instant.ofEpochMilli(s.started())) + " · " + s.messageCount()
                    + I18n.t(" Nachr."), cl() + 8, y + 13, listW - 14, Theme.FAINT);
        }
        g.method_44380();
    }

    private void renderView(class_332 g) {
        // The rows area is inset 4 px horizontally and 3 px from the top.
        int x = viewX + 4, w = viewW - 8, top = viewTop + 3, h = cb() - viewTop - 6;
        if (selectedId < 0) {
            g.method_25300(field_22793, I18n.t("Links eine Sitzung wählen."), viewX + viewW / 2, top + 20, Theme.FAINT);
            return;
        }
        // Wrapping at w - 4 leaves the 2 px margins that the row x positions and the strip padding
        // use.
        rebuildRows(w - 4);
        int contentH = rows.size() * LINE_H;
        int max = Math.max(0, contentH - h);
        // Opening a session (or a new search) starts at the newest lines.
        if (stickBottom) { viewScroll = max; stickBottom = false; }
        // Clamping is needed because the wheel handler only bounds the offset at 0.
        viewScroll = Math.max(0, Math.min(viewScroll, max));
        if (rows.isEmpty()) {
            g.method_25300(field_22793, I18n.t("Keine passenden Zeilen."), viewX + viewW / 2, top + 20, Theme.FAINT);
            return;
        }
        g.method_44379(viewX + 1, viewTop + 1, viewX + viewW - 1, cb() - 1);
        // First visible row; for example, viewScroll 35 gives row 3, drawn 5 px above top.
        int first = viewScroll / LINE_H;
        for (int i = first; i < rows.size(); i++) {
            int y = top + i * LINE_H - viewScroll;
            // Rows are in order, so the loop stops at the first one below the area.
            if (y > top + h) break;
            class_5481 line = (class_5481) rows.get(i)[0];
            int kind = (int) rows.get(i)[1];
            int lw = field_22793.method_30880(line);
            // Kind 1 is right-aligned, kind 2 is centred, and kind 0 sits at the left with a 2 px
            // margin.
            int lx = kind == 1 ? x + w - lw - 2 : kind == 2 ? x + (w - lw) / 2 : x + 2;
            // The chat look: a dark strip behind each line, unless "text only" is chosen.
            if (kind != 2 && !DropHiderConfig.textOnlyChatLogs)
                g.method_25294(lx - 2, y - 1, lx + lw + 2, y + LINE_H - 1, 0x80000000);
            g.method_51430(field_22793, line, lx, y, kind == 2 ? Theme.MUTED : 0xFFFFFFFF, kind != 2);
        }
        g.method_44380();
        if (max > 0) {
            // The thumb is proportional to the visible share, with a minimum of 12; for example, h
            // 200 and contentH 800 give 50.
            int thumbH = Math.max(12, h * h / contentH);
            // The thumb travels h - thumbH; for example, viewScroll 300 of max 600 places it 75 px
            // down.
            int thumbY = top + (h - thumbH) * viewScroll / max;
            g.method_25294(viewX + viewW - 3, thumbY, viewX + viewW - 1, thumbY + thumbH, Theme.FAINT);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mx = event.comp_4798(), my = event.comp_4799();
        // Only the left button inside the session box selects an entry.
        if (event.method_74245() == 0 && mx >= cl() && mx < cl() + listW && my >= listTop && my < cb()) {
            // The inverse of the drawing position; for example, my = listTop + 52 with listScroll
            // 0 gives index 2.
            int i = (int) ((my - listTop - 2 + listScroll) / SESSION_H);
            List<ChatLogManager.SessionInfo> list = shownSessions();
            if (i >= 0 && i < list.size()) {
                selectedId = list.get(i).id();
                // A new selection opens at its newest lines and clears the previous export status.
                stickBottom = true;
                status = "";
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel over the list or the view moves only that side; the upper bound is applied at
        // the next render.
        if (mouseX >= cl() && mouseX < cl() + listW && mouseY >= listTop) {
            listScroll = Math.max(0, listScroll - wheel(scrollY, SESSION_H));
            return true;
        }
        if (mouseX >= viewX && mouseY >= viewTop) {
            viewScroll = Math.max(0, viewScroll - wheel(scrollY, 3 * LINE_H));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }
}
