/*
 * Shows a centered panel of random-teleport targets from OpmodRepo.biomes() as a card grid,
 * filtered by the selected world tab with favorites first. In plot mode it instead shows one card
 * for the remembered farm world and twelve numbered farm buttons. The init method sets the panel
 * bounds and widgets. Each render rebuilds the cards list with a hit rectangle and payload per
 * drawn card, and the click handler walks that list, so only cards drawn in the last render can be
 * clicked. The chosen world and the favorites are kept in DropHiderConfig and saved as soon as
 * they change.
 */
package de.fenrilio.drophider.rtp;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.itemdb.OpmodRepo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.joml.Matrix3x2fStack;

/**
 * RTP targets as a card grid. Left click travels to the target (paid targets
 * need a second click); right click pins favorites to the top. The plot mode
 * shows the remembered farm world and buttons for the farm world numbers.
 */
public class RtpScreen extends class_437 {
    /**
     * Card size and the horizontal gap between cards; the rows use a fixed 8 px vertical gap in
     * the render code.
     */
    private static final int CARD_W = 132, CARD_H = 38, GAP = 8;

    /**
     * Index of the selected chip: 0 is the farm world, 1 is the Nether.
     */
    private int world;
    /**
     * Command of a paid target that has had one left click and waits for the confirming one; null
     * when nothing is armed.
     */
    private String armed;
    /**
     * Each entry pairs an int array of x, y, width and height with either an OpmodRepo.Biome or an
     * Integer farm number.
     */
    private final List<Object[]> cards = new ArrayList<>();
    /**
     * Panel bounds and the y of the first card row, set in the init method and read by render and
     * click handling.
     */
    private int px, py, pw, ph, gridTop;

    private boolean plotMode;

    public RtpScreen() {
        this(false);
    }

    /** @param plotMode true = show the way back to the farm world. */
    public RtpScreen(boolean plotMode) {
        super(class_2561.method_43470("RTP"));
        // Any remembered world other than "nether", null included, opens on the farm world tab.
        world = "nether".equals(DropHiderConfig.rtpLastWorld) ? 1 : 0;
        this.plotMode = plotMode;
    }

    /** "farm1" -> "Farm 1"; without a remembered farm the world name. */
    private static String farmName() {
        String last = DropHiderConfig.rtpLastFarm;
        if (last == null || last.isEmpty()) {
            return "nether".equals(DropHiderConfig.rtpLastWorld) ? "Nether" : I18n.t("Farmwelt");
        }
        // The regex puts a space between a letter and a following digit, so "farm1" becomes "farm
        // 1", and the next line upper-cases the first character to give "Farm 1".
        String spaced = last.replaceAll("(?<=[A-Za-z])(?=\\d)", " ").toLowerCase(Locale.ROOT);
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    /** The remembered destination, else the "rtp confirm" target of the last world. */
    private static OpmodRepo.Biome lastTarget() {
        OpmodRepo.Biome best = lastTargetExact();
        if (best != null) return best;
        boolean nether = "nether".equals(DropHiderConfig.rtpLastWorld);
        // Fallback when no remembered target exists: the first biome on the last world whose
        // command is exactly "rtp confirm", or null.
        for (OpmodRepo.Biome b : OpmodRepo.biomes()) {
            if (b.nether() == nether && b.command().equals("rtp confirm")) return b;
        }
        return null;
    }

    /** The remembered destination, preferably on the last world, else on any world. */
    private static OpmodRepo.Biome lastTargetExact() {
        boolean nether = "nether".equals(DropHiderConfig.rtpLastWorld);
        OpmodRepo.Biome other = null;
        for (OpmodRepo.Biome b : OpmodRepo.biomes()) {
            // A match on the other world is only kept as a fallback, so a match on the remembered
            // world wins even if it comes later in the list.
            if (!b.command().equals(DropHiderConfig.rtpLastTarget)) continue;
            if (b.nether() == nether) return b;
            if (other == null) other = b;
        }
        return other;
    }

    @Override
    protected void method_25426() {
        if (this.plotMode) {
            this.pw = 300;
            this.ph = 150;
            this.px = (this.field_22789 - this.pw) / 2;
            this.py = (this.field_22790 - this.ph) / 2;

            // With the panel 300 px wide, bw = (300 - 44) / 6 = 42, which fits six buttons with 4
            // px gaps per row, giving two rows for twelve numbers.
            int bw = (this.pw - 24 - 20) / 6;
            for (int n = 1; n <= 12; n++) {
                final int fn = n;
                // For n = 8 the column is 7 % 6 = 1 and the row is 7 / 6 = 1, so the button sits
                // at px + 58, py + 104.
                int bx = this.px + 12 + ((n - 1) % 6) * (bw + 4);
                int by = this.py + 76 + 8 + ((n - 1) / 6) * 20;
                this.method_37063(FlatButton.of(class_2561.method_43470(String.valueOf(n)), b -> {
                    this.field_22787.method_1507(null);
                    RtpTracker.travel(this.field_22787, fn);
                }).bounds(bx, by, bw, 16).build());
            }
            // Switch back to the targets of this world:
            this.method_37063(FlatButton.of(class_2561.method_43470(I18n.t("RTP-Ziele")), b -> {
                this.plotMode = false;
                // Re-runs init with plotMode off, so the plot buttons are replaced by the chip bar
                // and grid layout.
                this.method_41843();
            }).bounds(this.px + this.pw - 110, this.py + this.ph - 22, 100, 16).build());
            return;
        }

        // Counts how many cards fit into the screen width minus a 40 px margin, clamped to 1..5;
        // at width 854 this is (854 - 40 + 8) / 140 = 5.
        int cols = Math.max(1, Math.min(5, (this.field_22789 - 40 + GAP) / (CARD_W + GAP)));
        // With 5 columns the panel is 5 * 140 - 8 + 24 = 716 px wide.
        this.pw = cols * (CARD_W + GAP) - GAP + 24;
        this.ph = Math.min(this.field_22790 - 30, 300);
        this.px = (this.field_22789 - this.pw) / 2;
        this.py = (this.field_22790 - this.ph) / 2;

        // World tabs: Farmwelt / Nether.
        ChipBar chips = this.method_37063(new ChipBar(this.px + 12, this.py + 24, 220,
                List.of(class_2561.method_43470(I18n.t("Farmwelt")), class_2561.method_43470("Nether")),
                () -> this.world, i -> {
            this.world = i;
            // Switching worlds drops a pending paid confirmation.
            this.armed = null;
        }));
        // Leaves room below the chips for the status line, which render draws at gridTop - 11.
        this.gridTop = this.py + 24 + chips.method_25364() + 16;
    }

    static boolean favorite(String label) {
        // Surrounding both sides with commas makes only whole labels match, so "A" does not match
        // a stored "AB".
        return ("," + DropHiderConfig.rtpFavorites + ",").contains("," + label + ",");
    }

    static void toggleFavorite(String label) {
        List<String> favorites = new ArrayList<>(
                List.of(DropHiderConfig.rtpFavorites.split(",")));
        // An empty favorites string splits into one empty element, which this removes.
        favorites.removeIf(String::isBlank);
        // Removes the label if present, otherwise appends it, so a second call undoes the first.
        if (!favorites.remove(label)) favorites.add(label);
        DropHiderConfig.rtpFavorites = String.join(",", favorites);
        DropHiderConfig.save();
    }

    private static class_1799 icon(String material) {
        // The material is lower-cased into a minecraft: id; an unparsable id or an unregistered
        // item falls back to the class_1802.field_8634 stack.
        class_2960 id = class_2960.method_12829("minecraft:" + material.toLowerCase(Locale.ROOT));
        if (id == null) return new class_1799(class_1802.field_8634);
        return class_7923.field_41178.method_10223(id)
                .map(ref -> new class_1799((class_1935) ref.comp_349()))
                .orElse(new class_1799(class_1802.field_8634));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        if (this.plotMode) {
            renderPlot(g, mouseX, mouseY, partial);
            return;
        }

        Theme.box(g, this.px, this.py, this.pw, this.ph, Theme.WINDOW, Theme.WINDOW_EDGE);
        g.method_51433(this.field_22793, I18n.t("Zufälliger Teleport"), this.px + 12, this.py + 8, Theme.ACCENT, false);
        // Draws the widgets, the chip bar here, on top of the panel background.
        super.method_25394(g, mouseX, mouseY, partial);

        // Rebuilt on every render so the click areas follow the current tab, favorites order and
        // layout.
        this.cards.clear();
        List<OpmodRepo.Biome> biomes = new ArrayList<>();
        for (OpmodRepo.Biome b : OpmodRepo.biomes()) {
            if (b.nether() == (this.world == 1)) biomes.add(b);
        }
        // List.sort is stable, so favorites move to the top while both groups keep the repo order.
        biomes.sort((a, b) -> Boolean.compare(favorite(b.label()), favorite(a.label())));

        // Status line from the tracker.
        List<String[]> stats = RtpTracker.lines();
        // Only the first tracker line is shown as "label: value"; with no lines a green ready text
        // appears.
        String status = stats.isEmpty() ? I18n.t("Bereit für den nächsten RTP")
                : stats.get(0)[0] + ": " + stats.get(0)[1];
        g.method_51433(this.field_22793, status, this.px + 12, this.gridTop - 11,
                stats.isEmpty() ? Theme.GREEN : Theme.ACCENT, false);

        if (biomes.isEmpty()) {
            g.method_25300(this.field_22793, I18n.t("Keine Ziele geladen."), this.px + this.pw / 2, this.gridTop + 30, Theme.MUTED);
            return;
        }

        // Recomputed from pw and equal to the column count chosen in init, since pw - 24 + GAP is
        // cols * (CARD_W + GAP).
        int cols = Math.max(1, (this.pw - 24 + GAP) / (CARD_W + GAP));
        for (int i = 0; i < biomes.size(); i++) {
            OpmodRepo.Biome b = biomes.get(i);
            int x = this.px + 12 + (i % cols) * (CARD_W + GAP);
            int y = this.gridTop + (i / cols) * (CARD_H + 8);
            // Stops at the first card whose bottom would reach the 16 px footer; the remaining
            // targets are neither drawn nor clickable.
            if (y + CARD_H > this.py + this.ph - 16) break; // card area full
            boolean hover = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
            boolean isArmed = b.command().equals(this.armed);
            // Edge color priority: armed red, then favorite, then hover, then the plain card edge.
            int edge = isArmed ? Theme.RED
                    : favorite(b.label()) ? Theme.ACCENT : hover ? Theme.ACCENT_SOFT : Theme.CARD_EDGE;
            Theme.box(g, x, y, CARD_W, CARD_H, hover ? Theme.CARD_HOVER : Theme.CARD, edge);

            g.method_51427(icon(b.material()), x + 6, y + 11);
            // The label is trimmed to fit beside the icon, and the biome color gets full alpha.
            g.method_51433(this.field_22793, this.field_22793.method_27523(b.label(), CARD_W - 34),
                    x + 28, y + 7, 0xff000000 | b.color(), false);
            String sub = isArmed ? I18n.t("Nochmal klicken!")
                    : b.price() <= 0 ? I18n.t("kostenlos") : MarketPrices.money(b.price(), true);
            g.method_51433(this.field_22793, sub, x + 28, y + 21,
                    isArmed ? Theme.RED : b.price() <= 0 ? Theme.GREEN : Theme.MUTED, false);
            if (favorite(b.label())) g.method_51433(this.field_22793, "★", x + CARD_W - 11, y + 4, Theme.ACCENT, false);
            this.cards.add(new Object[]{new int[]{x, y, CARD_W, CARD_H}, b});
        }
        g.method_51433(this.field_22793, I18n.t("Klick = teleportieren · Rechtsklick = Favorit"), this.px + 12, this.py + this.ph - 12, Theme.FAINT, false);
    }

    private void renderPlot(class_332 g, int mouseX, int mouseY, float partial) {
        Theme.box(g, this.px, this.py, this.pw, this.ph, Theme.WINDOW, Theme.WINDOW_EDGE);
        g.method_51433(this.field_22793, I18n.t("Zurück in die Farmwelt"), this.px + 12, this.py + 8, Theme.ACCENT, false);
        // Draws the twelve farm buttons and the return button.
        super.method_25394(g, mouseX, mouseY, partial); // the plot buttons

        this.cards.clear();
        // A positive number means a farm is remembered; only then is the card added to cards and
        // clickable.
        int n = RtpTracker.farmNumber(DropHiderConfig.rtpLastFarm);
        int x = this.px + 12, y = this.py + 24, w = this.pw - 24, h = 42;
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        Theme.box(g, x, y, w, h, hover ? Theme.CARD_HOVER : Theme.CARD, hover ? Theme.ACCENT_SOFT : Theme.ACCENT);
        Matrix3x2fStack pose = g.method_51448();
        // The push and pop keep the 2x scale from affecting anything drawn after the icon.
        pose.pushMatrix();
        pose.translate(x + 8, y + 5);
        pose.scale(2f, 2f);
        g.method_51427(icon("grass_block"), 0, 0);
        pose.popMatrix();
        if (n > 0) {
            g.method_51433(this.field_22793, farmName(), x + 46, y + 10, Theme.TEXT, false);
            g.method_51433(this.field_22793, I18n.t("Klick = /nav farm-") + n, x + 46, y + 24, Theme.MUTED, false);
            this.cards.add(new Object[]{new int[]{x, y, w, h}, n});
        } else {
            g.method_51433(this.field_22793, I18n.t("Noch keine Farmwelt gemerkt"), x + 46, y + 10, Theme.MUTED, false);
            g.method_51433(this.field_22793, I18n.t("Unten eine Farmwelt wählen"), x + 46, y + 24, Theme.FAINT, false);
        }
        g.method_51433(this.field_22793, I18n.t("Andere Farmwelt:"), this.px + 12, this.py + 72, Theme.FAINT, false);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Hit test on half-open rectangles, so a shared border pixel belongs to only one card.
        for (Object[] card : this.cards) {
            int[] r = (int[]) card[0];
            if (event.comp_4798() < r[0] || event.comp_4798() >= r[0] + r[2]
                    || event.comp_4799() < r[1] || event.comp_4799() >= r[1] + r[3]) continue;
            // The plot card carries an Integer and travels directly, without arming or favorites.
            if (card[1] instanceof Integer farmNumber) {
                this.field_22787.method_1507(null);
                RtpTracker.travel(this.field_22787, farmNumber);
                return true;
            }
            OpmodRepo.Biome b = (OpmodRepo.Biome) card[1];
            // A right click only toggles the favorite and never teleports, even on a paid target.
            if (event.method_74245() == 1) { // right click = favorite
                toggleFavorite(b.label());
                return true;
            }
            // The first left click on a paid target arms it, and only a second click on the same
            // command goes on; clicking another paid target re-arms that one instead.
            if (b.price() > 0 && !b.command().equals(this.armed)) {
                this.armed = b.command(); // first click on paid: just highlight
                return true;
            }
            // Without a network handler the click is still consumed, but the screen stays open and
            // nothing is sent.
            if (this.field_22787.method_1562() != null) {
                // Remember the world, close the screen and send the RTP command.
                DropHiderConfig.rtpLastWorld = b.nether() ? "nether" : "farm";
                DropHiderConfig.save();
                this.field_22787.method_1507(null);
                this.field_22787.method_1562().method_45730(b.command());
            }
            return true;
        }
        // A click outside all cards disarms and is passed on to the widgets.
        this.armed = null;
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25421() { return false; }
}
