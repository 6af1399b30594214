/*
 * Shows one Leihcenter page per Category. On LC_CHAT, an input line and a send button pass text to
 * Leihcenter.sendChat. The history from Leihcenter.chat() is word-wrapped into cached lines,
 * rebuilt only when Leihcenter.chatVersion() changes, and drawn from the bottom up with a scroll
 * offset. Other categories show only a heading and a placeholder, and every page shows the current
 * role at the top right.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.leihcenter.Leihcenter;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Leihcenter tab — one instance per category. The chat page shows the Inhaberchat with an
 * input line; the Leihliste and Inhaltsliste pages are placeholders for now.
 */
public class LeihcenterTab extends DropHiderTabScreen {

    /**
     * Formats message timestamps, given in epoch milliseconds, in the system's time zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM. HH:mm").withZone(ZoneId.systemDefault());
    private static final int LINE_H = 10;

    /**
     * Decides the page. On pages other than chat, input stays null, which is why the render and
     * key handlers check it.
     */
    private final Category cat;
    private class_342 input;
    private final List<class_5481> lines = new ArrayList<>();
    /**
     * -1 never equals a chat version, so the first frame after method_25426 rebuilds the wrapped
     * lines.
     */
    private int seenVersion = -1;
    /**
     * Counted in wrapped lines hidden below the bottom; 0 keeps the newest line at the bottom.
     */
    private int scroll;

    public LeihcenterTab(class_437 parent, Category cat) {
        super(parent, cat);
        this.cat = cat;
    }

    @Override
    protected void method_25426() {
        addTabs();
        if (cat != Category.LC_CHAT) return; // placeholder pages carry no widgets
        int bw = 60;
        input = (class_342) method_37063(new class_342(this.field_22793, this.cl(), this.cb() - 18, this.cw() - bw - 4, 16,
            class_2561.method_43470("Nachricht")));
        input.method_1880(256);
        method_37063(FlatButton.of(class_2561.method_43470("Senden"), b -> send())
            .bounds(this.cl() + this.cw() - bw, this.cb() - 18, bw, 16).build());
        method_48265(input);
        // Resetting seenVersion forces a rewrap on the next frame, since cw() may have changed.
        Leihcenter.refresh();
        seenVersion = -1;
    }

    private void send() {
        // Trimmed text is sent; blank input is ignored and the field keeps its content.
        String t = input.method_1882().trim();
        if (t.isEmpty()) return;
        Leihcenter.sendChat(t);
        input.method_1852("");
        // Scrolls back to the newest line so the sent message comes into view.
        scroll = 0;
    }

    private void rebuild() {
        lines.clear();
        for (Leihcenter.Msg m : Leihcenter.chat()) {
            class_2561 line = class_2561.method_43470("[" + TIME.format(Instant.ofEpochMilli(m.at())) + "] ").method_54663(0xFF7A7A80)
                .method_10852(class_2561.method_43470(m.name()).method_54663(0xFFFFB547))
                .method_10852(class_2561.method_43470(" » ").method_54663(0xFF7A7A80))
                .method_10852(class_2561.method_43470(m.text()).method_54663(0xFFFFFFFF));
            // Wraps to cw() - 8, matching the 4 px inset on each side of the chat box. One message
            // can produce several lines.
            lines.addAll(this.field_22793.method_1728(line, cw() - 8));
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        String role = "Rolle: " + Leihcenter.roleName(Leihcenter.role());
        g.method_51433(this.field_22793, role, cl() + cw() - this.field_22793.method_1727(role), this.ct() + 1, Theme.FAINT, false);
        if (cat != Category.LC_CHAT) {
            g.method_51433(this.field_22793, cat == Category.LC_LEND ? "LEIHLISTE" : "INHALTSLISTE",
                this.cl(), this.ct() + 1, Theme.ACCENT_SOFT, false);
            g.method_51433(this.field_22793, "Inhalt folgt.", cl(), ct() + 20, Theme.FAINT, false);
            return;
        }
        g.method_51433(this.field_22793, "INHABERCHAT", cl(), this.ct() + 1, Theme.ACCENT_SOFT, false);
        if (seenVersion != Leihcenter.chatVersion()) {
            seenVersion = Leihcenter.chatVersion();
            rebuild();
        }
        int top = ct() + 14;
        int bottom = cb() - 24;
        int rows = Math.max(1, (bottom - top) / LINE_H);
        // The largest offset is the line count minus the visible rows; for example, 30 lines and
        // 20 rows allow 0–10.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, lines.size() - rows)));
        int end = lines.size() - scroll;
        int start = Math.max(0, end - rows);
        g.method_25294(cl() - 2, top - 2, cl() + cw() + 2, bottom + 2, 0x66000000);
        if (lines.isEmpty()) g.method_51433(this.field_22793, "Noch keine Nachrichten.", cl() + 4, top + 2, Theme.FAINT, false);
        for (int i = start; i < end; i++) {
            // The last drawn line sits one LINE_H above bottom, and earlier lines stack upward
            // from it.
            int y = bottom - (end - i) * LINE_H;
            g.method_51430(this.field_22793, lines.get(i), cl() + 4, y + 1, 0xFFFFFFFF, false);
        }
        // Draws a placeholder over the field only while it is empty and not focused.
        if (input != null && input.method_1882().isEmpty() && !input.method_25370())
            g.method_51433(this.field_22793, "Nachricht an die Inhaber …", input.method_46426() + 4, input.method_46427() + 4, Theme.FAINT, false);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // These two key codes send only while the field is focused, and the event is consumed.
        if (input != null && input.method_25370() && (event.comp_4795() == 257 || event.comp_4795() == 335)) {
            send();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Scrolling works only above the input row. Each wheel step moves 3 lines, and a positive
        // sy moves toward older lines; the render clamps the result.
        if (cat == Category.LC_CHAT && my < cb() - 24) {
            scroll += sy > 0 ? 3 : -3;
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }
}
