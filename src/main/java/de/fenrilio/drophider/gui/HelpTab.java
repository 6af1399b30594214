/*
 * Shows one stacked card per help action, each with a title, a wrapped description and a button.
 * method_25426 rebuilds the card list and adds one button per card; renderCardsBelowWidgets draws
 * the card boxes and texts at the same y offsets, so both must use the same cardH, GAP and
 * left-column width. The reload action runs the three price refreshes on a background thread,
 * limited by a static timestamp.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.ahprice.ShardRates;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.storage.Database;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** HELP tab: API reload, folder shortcuts and Discord support link. */
public class HelpTab extends DropHiderTabScreen {
    public static final String DISCORD = "https://discord.example/invite";
    private static final int LEFT = 130;
    private static final int GAP = 6;
    private static final int BTN_W = 84;
    private static final int BTN_H = 16;

    /**
     * Title and description are drawn by the renderer; button text and action go to the button
     * made in method_25426.
     */
    private record Card(String title, String desc, String button, class_4185.class_4241 action) {}

    private final List<Card> cards = new ArrayList<>();
    /**
     * Card height shared by button placement and rendering; set in method_25426.
     */
    private int cardH;

    /**
     * Static, so the one-minute limit holds across all HelpTab instances; starting at zero lets
     * the first click always pass.
     */
    private static long lastApiReload;

    public HelpTab(class_437 parent) {
        super(parent, Category.HELP);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Cleared because method_25426 can run again for the same screen, which would otherwise
        // append duplicate cards.
        cards.clear();

        // External API data: reload is limited to once per minute
        cards.add(new Card(I18n.t("APIs neu laden"),
                I18n.t("Lädt alle API-Daten neu (Marktpreise, AH-Preise, Shardkurse)."
                        + " Höchstens einmal pro Minute."),
                I18n.t("Neu laden"), b -> {
            long now = System.currentTimeMillis();
            if (now - lastApiReload < 60_000) {
                // During the cooldown the button shows the seconds left, e.g. a click 15 000 ms
                // after the last reload shows "45 s".
                b.method_25355(class_2561.method_43470((60 - (now - lastApiReload) / 1000) + " s"));
                return;
            }
            lastApiReload = now;
            // Refreshes run one after another on a daemon thread so the UI thread does not wait
            // and the thread does not keep the JVM running; the tick appears as soon as the thread
            // starts, not when it finishes.
            Thread t = new Thread(() -> {
                MarketPrices.refresh();
                AhPrices.refresh();
                ShardRates.fetch();
            }, "multimod-reload");
            t.setDaemon(true);
            t.start();
            b.method_25355(class_2561.method_43470("✔"));
        }));
        cards.add(new Card(I18n.t("Config Ordner öffnen"),
                I18n.t("Öffnet den Ordner mit den MULTIMOD Konfigurationsdateien."),
                I18n.t("Öffnen"),
                b -> class_156.method_668().method_60932(
                        FabricLoader.getInstance().getConfigDir().resolve("multimod"))));
        cards.add(new Card(I18n.t("Daten Ordner öffnen"),
                I18n.t("Öffnet den Ordner mit gespeicherten Kisten und Chat-Logs."),
                I18n.t("Öffnen"),
                b -> class_156.method_668().method_60932(Database.directory())));
        // Discord support link
        cards.add(new Card(I18n.t("Support"),
                I18n.t("Tritt dem MULTIMOD Discord bei, um Hilfe zu erhalten. "
                        + "Fragen zu einer Funktion? Siehe Reiter „Tutorial“."),
                "Discord", b -> class_156.method_668().method_670(DISCORD)));

        // Spreads the space between ct() and cb(), minus the gaps, over the cards and clamps to
        // 40–54. Example: 200 pixels and four cards give (200 − 18) / 4 = 45.
        cardH = Math.max(40, Math.min(54, (cb() - ct() - GAP * (cards.size() - 1)) / cards.size()));
        // Left column holding title and button: 130 pixels, or a third of cw() if that is smaller.
        int left = Math.min(LEFT, cw() / 3);
        for (int i = 0; i < cards.size(); i++) {
            int y = ct() + i * (cardH + GAP);
            // Button is centered in the left column and placed 8 pixels above the card's bottom
            // edge.
            int bx = cl() + (left - BTN_W) / 2;
            method_37063(FlatButton.of(class_2561.method_43470(cards.get(i).button()),
                    cards.get(i).action()).bounds(bx, y + cardH - BTN_H - 8, BTN_W, BTN_H).build());
        }
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        int left = Math.min(LEFT, cw() / 3);
        for (int i = 0; i < cards.size(); i++) {
            Card c = cards.get(i);
            int y = ct() + i * (cardH + GAP);
            Theme.box(g, cl(), y, cw(), cardH, Theme.CARD, Theme.CARD_EDGE);
            g.method_25300(field_22793, c.title(), cl() + left / 2, y + 8, Theme.TEXT);
            int dx = cl() + left + 6;
            int dy = y + 8;
            // Description wraps to the width right of the left column, ten pixels per line; lines
            // that would pass ten pixels above the card's bottom are dropped instead of
            // overflowing.
            for (class_5481 line : field_22793.method_1728(
                    class_2561.method_43470(c.desc()), cw() - left - 14)) {
                if (dy > y + cardH - 10) break;
                g.method_51430(field_22793, line, dx, dy, Theme.MUTED, false);
                dy += 10;
            }
        }
    }
}
