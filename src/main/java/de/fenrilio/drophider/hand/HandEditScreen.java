package de.fenrilio.drophider.hand;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_437;

/** Editor for the first-person hand transform: sliders move/scale the item
 *  (or the empty arm) in the chosen hand, globally or for the held item
 *  only. The game stays visible behind the panel as a live preview. The
 *  parent screen is re-shown afterwards. */
public class HandEditScreen extends class_437 {

    private static boolean mainHand = true;
    private static boolean perItem = false;
    /** When set, the sliders move the player's empty arm instead of the
     *  item. Static like mainHand/perItem, so the editor reopens in the same
     *  mode. */
    private static boolean armMode = false;

    private final class_437 parent;
    private int px, py, pw, ph;

    public HandEditScreen(class_437 parent) {
        super(class_2561.method_43470(I18n.t("Hand-Anpassung")));
        this.parent = parent;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private class_1799 held() {
        // Without a player this falls back to the empty stack, so callers only check emptiness and
        // never null.
        if (field_22787.field_1724 == null) return class_1799.field_8037;
        return mainHand ? field_22787.field_1724.method_6047() : field_22787.field_1724.method_6079();
    }

    /** The Transform the open sliders currently edit: the chosen hand's arm,
     *  or the chosen hand of the global profile or of this item's own profile
     *  (created on demand). */
    private HandTransform.Transform current() {
        HandTransform.Data d = HandTransform.data();
        HandTransform.Profile p = d.global;
        // Arm mode always edits the global profile and ignores perItem, matching resolveArm, which
        // reads only the global profile.
        if (armMode) return HandTransform.armOf(p, mainHand);
        class_1799 h = held();
        // With an empty hand, per-item mode edits the global profile; the info line shows this
        // case in red.
        if (perItem && !h.method_7960()) {
            // The item's profile is stored as soon as the screen is built in per-item mode, so it
            // is saved even if never changed.
            p = d.perItem.computeIfAbsent(HandTransform.id(h), k -> new HandTransform.Profile());
        }
        return mainHand ? p.main : p.off;
    }

    @Override
    protected void method_25426() {
        pw = 190;
        // Height is capped at 290 and shrinks on small windows: a 240 px window gives ph 220 and
        // py 10.
        ph = Math.min(field_22790 - 20, 290);
        px = 10;
        py = (field_22790 - ph) / 2;
        int x = px + 8, y = py + 26, w = pw - 16;

        // 24 is ToggleSwitch.W, which right-aligns the switch 8 px inside the panel edge.
        method_37063(new ToggleSwitch(px + pw - 8 - 24, py + 8,
                class_2561.method_43470(I18n.t("aktiv")),
                () -> HandTransform.data().enabled,
                v -> { HandTransform.data().enabled = v; HandTransform.save(); }));

        // The right button takes w - half - 4, so it absorbs the odd pixel: w 174 gives 85 + 4 +
        // 85.
        int half = (w - 4) / 2;
        // Mode buttons rebuild the screen, so the ● marker moves and the sliders rebind to the
        // newly selected Transform.
        method_37063(FlatButton.of(class_2561.method_43470((mainHand ? "● " : "") + I18n.t("Haupthand")), b -> { mainHand = true; method_41843(); })
                .bounds(x, y, half, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470((!mainHand ? "● " : "") + I18n.t("Zweithand")), b -> { mainHand = false; method_41843(); })
                .bounds(x + half + 4, y, w - half - 4, 16).build());
        y += 20;

        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Zweithand ausblenden: ") + (DropHiderConfig.hideOffhand ? I18n.t("An") : I18n.t("Aus"))),
                b -> { DropHiderConfig.hideOffhand = !DropHiderConfig.hideOffhand; DropHiderConfig.save(); method_41843(); })
                .bounds(x, y, w, 16).build());
        y += 20;

        method_37063(FlatButton.of(class_2561.method_43470((!perItem ? "● " : "") + "Global"), b -> { perItem = false; method_41843(); })
                .bounds(x, y, half, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470((perItem ? "● " : "") + I18n.t("Nur dieses Item")), b -> { perItem = true; method_41843(); })
                .bounds(x + half + 4, y, w - half - 4, 16).build());
        y += 20;

        // which thing the sliders move — the item in hand (default) or the
        // player's own empty arm
        method_37063(FlatButton.of(class_2561.method_43470((!armMode ? "● " : "") + "Item"), b -> { armMode = false; method_41843(); })
                .bounds(x, y, half, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470((armMode ? "● " : "") + I18n.t("Leere Hand")), b -> { armMode = true; method_41843(); })
                .bounds(x + half + 4, y, w - half - 4, 16).build());
        // The extra 10 px leaves room for the info line that render draws at py + 105; changing
        // the row steps moves the rows onto it.
        y += 30;

        // The sliders keep this one Transform until the next rebuild, even if the held item
        // changes while the screen is open.
        HandTransform.Transform t = current();
        y = slider(x, y, w, "X", -1, 1, () -> t.x, v -> t.x = (float) v);
        y = slider(x, y, w, "Y", -1, 1, () -> t.y, v -> t.y = (float) v);
        y = slider(x, y, w, "Z", -1, 1, () -> t.z, v -> t.z = (float) v);
        y = slider(x, y, w, "Größe", 0.25, 2.5, () -> t.scale, v -> t.scale = (float) v);

        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Zurücksetzen")), () -> { t.reset(); HandTransform.save(); method_41843(); })
                .bounds(x, y + 4, half, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Fertig")), b -> method_25419())
                .bounds(x + half + 4, y + 4, w - half - 4, 16).build());
    }

    /** Adds a slider over [min, max] rounded to two decimals; applying a
     *  value enables the feature and saves. Returns the next row's y. */
    private int slider(int x, int y, int w, String label, double min, double max, DoubleSupplier get, DoubleConsumer set) {
        // Initial position maps the stored value into 0..1: x = 0.5 on [-1, 1] gives 0.75.
        method_37063(new class_357(x, y, w, 16, class_2561.method_43473(),
                (get.getAsDouble() - min) / (max - min)) {
            { method_25346(); }

            private double val() {
                // Position 0.5 on [0.25, 2.5] gives 1.375, which rounds to 1.38.
                return Math.round((min + field_22753 * (max - min)) * 100.0) / 100.0;
            }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43470(I18n.t(label) + ": "
                        + (label.equals("Größe") ? String.format("%.2f", val()) : String.format("%+.2f", val()))));
            }

            @Override
            protected void method_25344() {
                set.accept(val());
                // Any slider change switches the whole feature on, so the edit is visible right
                // away.
                HandTransform.data().enabled = true;
                HandTransform.save();
            }
        });
        return y + 20;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // no background: the live hand preview behind stays visible
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        g.method_25294(px - 1, py - 1, px + pw + 1, py + ph + 1, 0xFF000000);
        Theme.box(g, px, py, pw, ph, 0xE6111113, Theme.WINDOW_EDGE);
        g.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);
        g.method_51433(field_22793, I18n.t("HAND-ANPASSUNG"), px + 8, py + 9, Theme.ACCENT, false);

        class_1799 h = held();
        String info = armMode
                ? I18n.t("Gilt für die leere Hand")
                : perItem
                        ? (h.method_7960() ? I18n.t("Kein Item in dieser Hand") : (I18n.t("Profil für: ") + h.method_7964().getString()))
                        : I18n.t("Gilt für alle Items");
        g.method_51433(field_22793, field_22793.method_27523(info, pw - 16), px + 8, py + 105,
                !armMode && perItem && h.method_7960() ? Theme.RED : Theme.MUTED, false);

        // Widgets are drawn after the panel box so they sit on top of it.
        super.method_25394(g, mouseX, mouseY, partialTick);
        g.method_51433(field_22793, I18n.t("Vorschau: deine Hand im Spiel →"), px + 8, py + ph - 12, Theme.FAINT, false);
    }

    @Override
    public void method_25432() {
        // Runs when the screen is removed, so changes are also written when it is left by other
        // means than the buttons.
        HandTransform.save();
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen rather than straight to the game.
        field_22787.method_1507(parent);
    }
}
