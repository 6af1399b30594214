/*
 * Draws a performance page anew on every frame. The left column shows a bar chart of the last 240
 * frame times from Perf.frames(), summary figures from Perf.summary(), memory, ping, entity count,
 * view distance and mod count, followed by at most one tip chosen from those values. The right
 * column lists the time each tracked feature costs from Perf.stats(). Init only works out the
 * column geometry; all drawing happens after the base render. kv draws a muted key with its value
 * right-aligned in the column and returns the next row's y.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.perf.Perf;

import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_640;

/**
 * Leistungs-Tab: Bildrate über Zeit, Ressourcen (RAM/Ping/Objekte) und die Eigenkosten der MULTIMOD-Module.
 */
public class PerfTab extends DropHiderTabScreen {
    /**
     * Computed in init: two columns with a 16 px gap between them.
     */
    private int colW, rightX;

    public PerfTab(class_437 parent) { super(parent, Category.PERF); }

    @Override
    protected void method_25426() {
        addTabs();
        this.colW = (cw() - 16) / 2;
        this.rightX = cl() + this.colW + 16;
    }

    /**
     * Locale.ROOT keeps a decimal point whatever the system locale is; values get one decimal
     * place.
     */
    private static String f1(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        class_310 mc = this.field_22787;
        int y = ct();

        // ── Links: Bildrate über Zeit + Ressourcen ──────────────────────────
        g.method_51433(this.field_22793, I18n.t("BILDRATE · letzte 240 Bilder"), cl(), y, Theme.ACCENT_SOFT, false);
        y += 12;
        // Balkendiagramm: Bildzeit in ms, Höhe 50 ms, Linien bei 16.7 (60 FPS) / 33.3 (30 FPS)
        int gh = 60;
        Theme.box(g, cl(), y, this.colW, gh, 0xFF0D0D0F, Theme.CARD_EDGE);
        // Entries of zero or less are skipped below, so frames not yet recorded leave gaps.
        float[] fr = Perf.frames();
        float maxMs = 50f;
        // Bars are at least 1 px wide and the set of 240 is right-aligned: colW 500 gives 496 /
        // 240 = 2 px bars, starting 496 - 480 = 16 px into the box.
        int bw = Math.max(1, (this.colW - 4) / 240);
        int start = cl() + 2 + (this.colW - 4 - bw * 240);
        for (int i = 0; i < 240; i++) {
            float ms = fr[i];
            if (ms <= 0) continue;
            // 50 ms fills the 56 px inner height, and heights are clamped to 1..56 px: 25 ms gives
            // 28 px, and 80 ms is capped at 56.
            int h = Math.min(gh - 4, Math.max(1, Math.round(ms / maxMs * (gh - 4))));
            // Red above 33.4 ms, which is below about 30 FPS; accent above 16.7 ms; green
            // otherwise.
            int col = ms > 33.4f ? 0xFFFF5F57 : ms > 16.7f ? Theme.ACCENT : 0xFF5AD07A;
            g.method_25294(start + i * bw, y + gh - 2 - h, start + i * bw + bw, y + gh - 2, col);
        }
        // Guide lines use the same scale as the bars: 16.7 ms sits round(18.7) = 19 px above the
        // baseline and 33.3 ms sits 37 px above it.
        int l60 = y + gh - 2 - Math.round(16.7f / maxMs * (gh - 4));
        int l30 = y + gh - 2 - Math.round(33.3f / maxMs * (gh - 4));
        g.method_25294(cl() + 1, l60, cl() + this.colW - 1, l60 + 1, 0x40FFFFFF);
        g.method_25294(cl() + 1, l30, cl() + this.colW - 1, l30 + 1, 0x40FFFFFF);
        g.method_51433(this.field_22793, "60", cl() + 3, l60 - 9, Theme.FAINT, false);
        g.method_51433(this.field_22793, "30", cl() + 3, l30 - 9, Theme.FAINT, false);
        y += gh + 6;

        // Read as average FPS [0], 1 % low FPS [1] and longest frame in ms [2], matching the rows
        // drawn next.
        double[] sm = Perf.summary();
        y = kv(g, cl(), y, I18n.t("FPS jetzt"), String.valueOf(mc.method_47599()),
                mc.method_47599() < 30 ? Theme.RED : Theme.TEXT);
        y = kv(g, cl(), y, I18n.t("Ø FPS / 1-%-Tief"), Math.round(sm[0]) + " / " + Math.round(sm[1]),
                sm[1] < 30 ? Theme.ACCENT : Theme.TEXT);
        y = kv(g, cl(), y, I18n.t("Längstes Bild"), f1(sm[2]) + " ms",
                sm[2] > 100 ? Theme.RED : Theme.TEXT);

        Runtime rt = Runtime.getRuntime();
        // Shifting by 20 turns bytes into whole MiB, rounded down: 1610612736 bytes gives 1536.
        long used = (rt.totalMemory() - rt.freeMemory()) >> 20;
        long max = rt.maxMemory() >> 20;
        y = kv(g, cl(), y, I18n.t("Arbeitsspeicher"), used + " / " + max + " MB (" + Math.round(used * 100.0 / max) + " %)",
                used * 100 / max > 85 ? Theme.RED : Theme.TEXT);
        g.method_25294(cl(), y, cl() + this.colW, y + 3, 0xFF24262D);
        // The fill is proportional to used / max and capped at the full column width.
        g.method_25294(cl(), y, cl() + (int) (this.colW * Math.min(1, used / (double) max)), y + 3,
                used * 100 / max > 85 ? 0xFFFF5F57 : Theme.GREEN);
        y += 7;

        // Ping needs a connection, a player and an entry in the player list; if any is missing the
        // row is left out.
        if (mc.method_1562() != null && mc.field_1724 != null) {
            class_640 info = mc.method_1562().method_2871(mc.field_1724.method_5667());
            if (info != null) y = kv(g, cl(), y, I18n.t("Ping"), info.method_2959() + " ms",
                    info.method_2959() > 200 ? Theme.RED : Theme.TEXT);
        }
        if (mc.field_1687 != null) {
            int ent = 0;
            // The world's entities are only iterable here, so they are counted one by one on every
            // frame.
            for (class_1297 e : mc.field_1687.method_18112()) ent++;
            y = kv(g, cl(), y, I18n.t("Objekte (Entities)"), String.valueOf(ent), ent > 800 ? Theme.ACCENT : Theme.TEXT);
        }
        // The cast selects String.valueOf(Object) for the boxed view distance value.
        y = kv(g, cl(), y, I18n.t("Sichtweite"), String.valueOf((Object) mc.field_1690.method_42503().method_41753()) + I18n.t(" Chunks"), Theme.TEXT);
        y = kv(g, cl(), y, I18n.t("Mods geladen"), String.valueOf(FabricLoader.getInstance().getAllMods().size()), Theme.TEXT);

        // Diagnose-Tipp
        y += 4;
        String tip = null;
        // Only one tip is shown, in priority order: memory above 85 %, then a 1 % low under 30 FPS
        // with view distance above 12, then an average under 40 FPS. The > 0 checks skip the FPS
        // tips while no data exists yet.
        if (used * 100 / max > 85) tip = I18n.t("Tipp: Speicher fast voll – im Launcher mehr RAM zuweisen (z. B. 6–8 GB).");
        else if (sm[1] > 0 && sm[1] < 30 && mc.field_1690.method_42503().method_41753() > 12) tip = I18n.t("Tipp: Ruckler – Sichtweite senken hilft meist am meisten.");
        else if (sm[0] > 0 && sm[0] < 40) tip = I18n.t("Tipp: Partikel, Wolken und Wetter im Reiter „Darstellung“ ausblenden spart FPS.");
        if (tip != null) {
            // The tip is wrapped to the column width at 10 px per line.
            for (class_5481 line : this.field_22793.method_1728(class_2561.method_43470(tip), this.colW)) {
                g.method_51430(this.field_22793, line, cl(), y, Theme.ACCENT, false);
                y += 10;
            }
        }

        // ── Rechts: Eigenkosten der MULTIMOD-Features ───────────────────────
        int ry = ct();
        g.method_51433(this.field_22793, I18n.t("MULTIMOD-FEATURES · Zeit pro Sekunde"), this.rightX, ry, Theme.ACCENT_SOFT, false);
        ry += 12;
        List<Perf.Stat> st = Perf.stats();
        double total = 0;
        // Total ms spent per second; dividing by 10 gives the share of 1000 ms, so 25 ms/s shows
        // as 2.5 %.
        for (Perf.Stat s : st) total += s.msPerSec;
        ry = kv(g, this.rightX, ry, I18n.t("Gesamt MULTIMOD"), f1(total) + I18n.t(" ms/s (") + f1(total / 10) + " %)",
                total > 50 ? Theme.RED : total > 15 ? Theme.ACCENT : Theme.GREEN);
        // Tabellenkopf
        g.method_51433(this.field_22793, I18n.t("Feature"), this.rightX, ry, Theme.FAINT, false);
        String hdr = I18n.t("ms/s · Spitze");
        g.method_51433(this.field_22793, hdr, this.rightX + this.colW - this.field_22793.method_1727(hdr), ry, Theme.FAINT, false);
        ry += 11;

        // Bars are scaled to the first entry's ms/s, with a floor of 0.5 so that tiny costs do not
        // fill the bar; the ratio is capped at 1. With top 2.0, an entry at 0.5 fills a quarter.
        double top = st.isEmpty() ? 1 : Math.max(0.5, st.get(0).msPerSec);
        for (Perf.Stat s : st) {
            // Rows that would cross the content bottom are dropped, along with all rows after
            // them.
            if (ry + 11 > cb()) break;
            int bar = (int) Math.round((this.colW - 2) * Math.min(1, s.msPerSec / top));
            g.method_25294(this.rightX, ry - 1, this.rightX + bar, ry + 9, Theme.alpha(Theme.ACCENT, 48));
            // The name is trimmed to colW - 80 px, leaving room for the right-aligned numbers.
            g.method_51433(this.field_22793, this.field_22793.method_27523(s.name + " (" + s.kind + ")", this.colW - 80), this.rightX + 2, ry, Theme.TEXT, false);
            String v = f1(s.msPerSec) + " · " + f1(s.maxMs);
            g.method_51433(this.field_22793, v, this.rightX + this.colW - this.field_22793.method_1727(v), ry,
                    s.maxMs > 8 ? Theme.RED : s.msPerSec > 5 ? Theme.ACCENT : Theme.MUTED, false);
            ry += 11;
        }
        // With no stats yet, a waiting note takes the place of the table rows.
        if (st.isEmpty()) g.method_51433(this.field_22793, I18n.t("Messung läuft … (im Spiel öffnen)"), this.rightX, ry, Theme.FAINT, false);
    }

    /**
     * Draws the key in muted color at x and the value right-aligned to the column's right edge,
     * then returns y + 11.
     */
    private int kv(class_332 g, int x, int y, String k, String v, int col) {
        g.method_51433(this.field_22793, k, x, y, Theme.MUTED, false);
        g.method_51433(this.field_22793, v, x + this.colW - this.field_22793.method_1727(v), y, col, false);
        return y + 11;
    }
}
