/*
 * Builds a two-column settings screen. The left column stacks section headings and toggle rows
 * that write straight into static DropHiderConfig fields and save after every flip, followed by a
 * button that opens HudEditScreen. The right column has two input fields and a "+" button for
 * adding text shortcuts through ChatHelpers, and lists the existing shortcuts below them. Plain
 * labels are not widgets, so init collects them in labels and renderCardsBelowWidgets paints them
 * each frame. The shortcut list is redrawn every frame and its remove areas are recorded for the
 * click handler.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.chat.ChatHelpers;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.HudEditScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/** Komfort: Chat-Helfer, Hinweise, Inventar-Optionen, HUDs verschieben und Textersatz-Liste. */
public class ComfortTab extends DropHiderTabScreen {

    /**
     * Vertical pitch of one toggle row; toggle advances y by this amount.
     */
    private static final int ROW = 15;

    /**
     * The casts in renderCardsBelowWidgets read entries by position, so the order text, x, y,
     * color must be kept.
     */
    private final List<Object[]> labels = new ArrayList<>(); // text, x, y, color
    private int colW;
    private int rightX;
    private int listY;
    private class_342 from, to;
    /**
     * Each entry holds x, y, width, height and the list index to remove; it is refilled on every
     * render, so clicks only match rows drawn in the latest frame.
     */
    private final List<int[]> removeBoxes = new ArrayList<>();

    public ComfortTab(class_437 parent) { super(parent, Category.COMFORT); }

    @Override
    protected void method_25426() {
        addTabs();
        // Init can run more than once, and without clearing, every run would append a second copy
        // of all labels.
        labels.clear();
        // Two equal columns with a 16 px gap: cw() 400 gives colW 192, and the right column starts
        // 208 px right of cl().
        colW = (cw() - 16) / 2;
        rightX = cl() + colW + 16;

        int y = ct();
        y = heading("CHAT", y);
        y = toggle(y, I18n.t("Betrags-Helfer (/pay, /bank, Amboss: 1,5k → 1500)"),
                () -> DropHiderConfig.amountHelper, v -> DropHiderConfig.amountHelper = v);
        y = toggle(y, I18n.t("Textersatz (Liste rechts)"),
                () -> DropHiderConfig.textReplace, v -> DropHiderConfig.textReplace = v);

        // The extra 4 px separates the new section from the last toggle row.
        y = heading(I18n.t("HINWEISE"), y + 4);
        y = toggle(y, I18n.t("AFK-Warnung (Titel)"), () -> DropHiderConfig.afkWarn, v -> DropHiderConfig.afkWarn = v);
        y = toggle(y, I18n.t("AFK-Warnung mit Ton"), () -> DropHiderConfig.afkSound, v -> DropHiderConfig.afkSound = v);
        y = toggle(y, I18n.t("Fehlgeschlagene Teleports melden (Fehlersuche)"), () -> DropHiderConfig.tpReport, v -> DropHiderConfig.tpReport = v);
        y = toggle(y, I18n.t("Erinnerung /daily & /weekly"), () -> DropHiderConfig.dailyRemind, v -> DropHiderConfig.dailyRemind = v);
        y = toggle(y, I18n.t("Elytra-HUD beim Fliegen"), () -> DropHiderConfig.elytraHud, v -> DropHiderConfig.elytraHud = v);
        y = toggle(y, I18n.t("RTP-Zeiten im Info-HUD"), () -> DropHiderConfig.rtpHud, v -> DropHiderConfig.rtpHud = v);
        y = toggle(y, I18n.t("Shard-Kurse im Tooltip"), () -> DropHiderConfig.shardTooltip, v -> DropHiderConfig.shardTooltip = v);
        y = toggle(y, I18n.t("Shard-Kurse im Info-HUD"), () -> DropHiderConfig.shardHud, v -> DropHiderConfig.shardHud = v);

        y = heading(I18n.t("INVENTAR & TOOLTIP"), y + 4);
        y = toggle(y, I18n.t("Einlagern/Zurückholen an Kisten"), () -> DropHiderConfig.depositButtons, v -> DropHiderConfig.depositButtons = v);
        y = toggle(y, I18n.t("… Hotbar dabei behalten"), () -> DropHiderConfig.depositKeepHotbar, v -> DropHiderConfig.depositKeepHotbar = v);
        y = toggle(y, I18n.t("Inhaltsvorschau (Rucksack, Filter, Kompressor)"), () -> DropHiderConfig.contentPreview, v -> DropHiderConfig.contentPreview = v);
        y = toggle(y, I18n.t("RGB-Verzauberungen"), () -> DropHiderConfig.rainbowEnchants, v -> DropHiderConfig.rainbowEnchants = v);
        y = toggle(y, I18n.t("Versteckte Verzauberungen zeigen"), () -> DropHiderConfig.hiddenEnchants, v -> DropHiderConfig.hiddenEnchants = v);
        y = toggle(y, I18n.t("Sprühdosen-Taste"), () -> DropHiderConfig.sprayHelper, v -> DropHiderConfig.sprayHelper = v);
        y = toggle(y, I18n.t("EasyPlace-Markt (Litematica)"), () -> DropHiderConfig.easyMarket, v -> DropHiderConfig.easyMarket = v);
        y = toggle(y, I18n.t("Seltenheit im Slot markieren"), () -> DropHiderConfig.rarityHighlight, v -> DropHiderConfig.rarityHighlight = v);

        // Placed below the last toggle and as wide as the left column; it passes this screen to
        // HudEditScreen.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("HUDs verschieben …")),
                b -> field_22787.method_1507(new HudEditScreen(this)))
                .bounds(cl(), y + 4, colW, 16).build());

        // rechte Spalte: Textersatz
        int ry = ct();
        labels.add(new Object[]{I18n.t("TEXTERSATZ"), rightX, ry + 2, Theme.ACCENT_SOFT});
        ry += 14;
        labels.add(new Object[]{I18n.t("Kürzel (ein Wort) → wird beim Senden ersetzt"), rightX, ry, Theme.MUTED});
        ry += 11;
        // With colW 192, half is 188/2 - 20 = 74 and the second field is 192 - 74 - 4 - 40 = 74
        // wide. It ends at rightX + 152, 4 px before the 36 px "+" button at rightX + 156.
        int half = (colW - 4) / 2 - 20;
        from = method_37063(new class_342(field_22793, rightX, ry, half, 16, class_2561.method_43470(I18n.t("Kürzel"))));
        from.method_1880(30);
        // The predicate rejects any text containing a space, which keeps a shortcut to one word.
        from.method_1890(s -> !s.contains(" "));
        to = method_37063(new class_342(field_22793, rightX + half + 4, ry, colW - half - 4 - 40, 16, class_2561.method_43470("Text")));
        to.method_1880(256);
        method_37063(FlatButton.of(class_2561.method_43470("+"), b -> {
            // Nothing is added if either field is blank.
            if (from.method_1882().isBlank() || to.method_1882().isBlank()) return;
            // Only the shortcut is trimmed; the replacement is stored as typed. Both fields are
            // emptied afterwards.
            ChatHelpers.add(from.method_1882().trim(), to.method_1882());
            from.method_1852(""); to.method_1852("");
        }).bounds(rightX + colW - 36, ry, 36, 16).build());
        // The 16 px input row plus a 6 px gap.
        listY = ry + 22;
    }

    /**
     * Returns y advanced by 13, so the next row starts below the heading.
     */
    private int heading(String text, int y) {
        labels.add(new Object[]{text, cl(), y + 2, Theme.ACCENT_SOFT});
        return y + 13;
    }

    /**
     * The switch sits 24 px from the right edge of the left column; its callback applies the value
     * and saves the config at once.
     */
    private int toggle(int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
        labels.add(new Object[]{label, cl(), y + 3, Theme.TEXT});
        method_37063(new ToggleSwitch(cl() + colW - 24, y + 2, class_2561.method_43470(label), get, v -> {
            set.accept(v);
            DropHiderConfig.save();
        }));
        return y + ROW;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mx, int my) {
        for (Object[] l : labels) {
            // Labels at cl() belong to the left column and lose 30 px of width so text stops
            // before the switch; right-column labels get the full colW.
            drawFit(g, (String) l[0], (int) l[1], (int) l[2], (int) l[1] == cl() ? colW - 24 - 6 : colW, (int) l[3]);
        }
        // A one-pixel divider inside the 16 px gap between the columns.
        g.method_25294(rightX - 9, ct(), rightX - 8, cb(), 0xFF1C1D22);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        // The placeholder is drawn 4 px inside the empty field only while method_25370 returns
        // false; the same holds for the second field below.
        if (from.method_1882().isEmpty() && !from.method_25370())
            g.method_51433(field_22793, ":shop", from.method_46426() + 4, from.method_46427() + 4, Theme.FAINT, false);
        if (to.method_1882().isEmpty() && !to.method_25370())
            g.method_51433(field_22793, I18n.t("/p h MeinPlot"), to.method_46426() + 4, to.method_46427() + 4, Theme.FAINT, false);

        // Liste rechts scrollt nicht – bei wenig Platz wird sie gekürzt
        removeBoxes.clear();
        int y = listY;
        List<ChatHelpers.Replacement> list = ChatHelpers.replacements();
        if (list.isEmpty()) g.method_51433(field_22793, I18n.t("Noch keine Kürzel."), rightX, y, Theme.FAINT, false);
        // Rows are 16 px apart and 14 px high; the loop stops once a row would cross cb(), so
        // later entries are neither drawn nor removable.
        for (int i = 0; i < list.size() && y + 15 <= cb(); i++, y += 16) {
            ChatHelpers.Replacement r = list.get(i);
            boolean hover = mx >= rightX && mx < rightX + colW && my >= y && my < y + 14;
            Theme.box(g, rightX, y, colW, 14, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            String fromS = r.from + "  →  ";
            g.method_51433(field_22793, fromS, rightX + 4, y + 3, Theme.ACCENT, false);
            // The space left for the replacement after the prefix, minus 20 px for the remove
            // mark. With colW 192 and a 50 px prefix, max is 122, and longer text is cut to 122
            // minus the ellipsis width before "…" is appended.
            int max = colW - 20 - field_22793.method_1727(fromS);
            String toS = (field_22793.method_1727(r.to) > max) ? field_22793.method_27523(r.to, max - field_22793.method_1727("…")) + "…" : r.to;
            g.method_51433(field_22793, toS, rightX + 4 + field_22793.method_1727(fromS), y + 3, Theme.TEXT, false);
            int xr = rightX + colW - 12;
            // Turns red only while the pointer is on this row at or right of the mark.
            g.method_51433(field_22793, "✕", xr, y + 3, hover && mx >= xr ? Theme.RED : Theme.FAINT, false);
            // The hit box starts 1 px left of the mark, is 12 px wide and as tall as the row; the
            // last element is the list index.
            removeBoxes.add(new int[]{xr - 1, y, 12, 14, i});
        }
    }

    @Override
    public boolean method_25402(class_11909 e, boolean dbl) {
        // Only button 0 is handled here.
        if (e.method_74245() == 0) {
            for (int[] b : removeBoxes) {
                if (e.comp_4798() >= b[0] && e.comp_4798() < b[0] + b[2]
                        && e.comp_4799() >= b[1] && e.comp_4799() < b[1] + b[3]) {
                    // Removes by the index recorded in the last frame; returning true keeps super
                    // from handling the same click.
                    ChatHelpers.remove(b[4]);
                    return true;
                }
            }
        }
        return super.method_25402(e, dbl);
    }
}
