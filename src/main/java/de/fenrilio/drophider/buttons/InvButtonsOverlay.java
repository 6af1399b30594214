/*
 * Draws configurable command buttons on qualifying container screens and turns mouse and key input
 * into pressing, dragging, row-aligning and locking them. register() attaches Fabric screen
 * listeners after each screen initialises, and every listener first calls active(), so turning the
 * config off disables everything without unregistering. A left press stores the button in the
 * shared static press fields, mouseDragged moves it once the pointer has travelled 3 pixels, and
 * mouseReleased either saves the new position or runs the button. Button offsets are relative to
 * the screen's leftPos/topPos, which every handler reads through ContainerScreenAccess.
 */
package de.fenrilio.drophider.buttons;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.buttons.InvButtons.Button;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1723;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;

import org.slf4j.LoggerFactory;

/** Baut die Buttons ins Inventar ein und verarbeitet Klick / Drag. */
public final class InvButtonsOverlay {
    private InvButtonsOverlay() {}

    /** Knöpfe gelten nur im Spieler-Inventar (nicht im Kreativ-Inventar). */
    public static boolean active(class_437 screen) {
        // Both the master switch and the buttons switch must be on; otherwise every listener below
        // passes events through untouched.
        if (!DropHiderConfig.inventoryButtons || !DropHiderConfig.modEnabled) return false;
        if (screen instanceof class_490) return true;
        // Other container screens qualify only when their menu is a class_1723, and class_481
        // screens are excluded even then.
        return screen instanceof class_465<?> ch && ch.method_17577() instanceof class_1723
                && !(screen instanceof class_481);
    }

    /** Einmal pro Bildschirmtyp loggen – hilft, unbekannte (modifizierte) Inventare zu erkennen. */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    public static void register() {
        ScreenEvents.AFTER_INIT.register((m, screen, w, h) -> {
            // Unbekannte Inventar-Bildschirme protokollieren (ohne sie abzufangen).
            if (screen instanceof class_465<?> ch && LOGGED.add(screen.getClass().getName())) {
                // LOGGED.add returns false for a class name already seen, so each screen class is
                // logged at most once per run.
                LoggerFactory.getLogger("multimod").info("Bildschirm {} (Menü {})",
                        screen.getClass().getName(), ch.method_17577().getClass().getName());
            } else if (screen.getClass().getName().toLowerCase(java.util.Locale.ROOT).contains("inventory")
                    && LOGGED.add(screen.getClass().getName())) {
                LoggerFactory.getLogger("multimod").info("Inventar-Bildschirm ohne Container: {}",
                        screen.getClass().getName());
            }
            // Screens that don't implement ContainerScreenAccess get no listeners, because button
            // positions need leftPos and topPos.
            if (!(screen instanceof ContainerScreenAccess acc)) return;
            // afterBackground: nach dem Bildschirm-Hintergrund, aber vor Items/Slots.
            ScreenEvents.afterBackground(screen).register((s, ctx, mx, my, delta) -> {
                if (active(s)) render(ctx, acc.multimod$leftPos(), acc.multimod$topPos(), mx, my);
            });
            ScreenMouseEvents.allowMouseClick(screen).register((s, e) -> {
                if (!active(s)) return true;
                // Returning false from an allow-callback cancels the event, so a click that hits a
                // button never reaches the slots beneath it.
                return !mouseClicked(acc.multimod$leftPos(), acc.multimod$topPos(), e.comp_4798(), e.comp_4799(), e.method_74245());
            });
            ScreenMouseEvents.allowMouseDrag(screen).register((s, e, dx, dy) -> {
                if (!active(s)) return true;
                // While a button is pressed, all drag events are swallowed, even before the
                // 3-pixel threshold, so slot dragging can't start underneath.
                return !mouseDragged(e.comp_4798(), e.comp_4799());
            });
            ScreenMouseEvents.allowMouseRelease(screen).register((s, e) -> {
                if (!active(s)) return true;
                return !mouseReleased();
            });
            // U: Knopf unter dem Mauszeiger sperren/entsperren.
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, e) -> {
                if (!active(s) || e.comp_4795() != org.lwjgl.glfw.GLFW.GLFW_KEY_U) return true;
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                // The raw cursor position is rescaled by a ratio of two window measures before
                // hit-testing; for example 800 * 960 / 1920 gives 400.
                double mxg = mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480();
                double myg = mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507();
                Button b = at(acc.multimod$leftPos(), acc.multimod$topPos(), mxg, myg);
                if (b == null) return true;
                // Inverts locked() rather than the stored lock field, so the new value is the
                // opposite of what the button currently shows.
                b.lock = !b.locked();
                InvButtons.save();
                mc.method_1483().method_4873(net.minecraft.class_1109.method_4758(b.lock
                        ? net.minecraft.class_3417.field_15131 : net.minecraft.class_3417.field_15082, 1.4f));
                if (mc.field_1724 != null) mc.field_1724.method_7353(net.minecraft.class_2561.method_43470(b.lock
                        ? I18n.t("🔒 Knopf gesperrt") : I18n.t("🔓 Knopf entsperrt – jetzt verschiebbar")), true);
                // Returning false consumes the key, so the screen doesn't also react to U.
                return false;
            });
        });
    }

    /**
     * Paints each enabled button as a 22-pixel square with a 1-pixel frame, which is the accent
     * colour while dragged, amber under the cursor and black otherwise, then draws a tooltip for
     * the hovered button.
     */
    public static void render(net.minecraft.class_332 g, int left, int top, int mx, int my) {
        Button hover = null;
        for (Button b : InvButtons.all()) {
            if (!b.enabled) continue;
            int x = left + b.x, y = top + b.y, s = 22;
            boolean over = mx >= x && mx < x + s && my >= y && my < y + s;
            boolean drag = b == pressed && dragging;
            g.method_25294(x - 1, y - 1, x + s + 1, y + s + 1, drag ? Theme.ACCENT : over ? 0xFFD9A35A : 0xFF000000);
            g.method_25294(x, y, x + s, y + s, over ? 0xFF2B2C33 : 0xFF1C1D21);
            g.method_51427(b.iconStack(), x + 3, y + 3);
            // Markierung: Knopf ist trotz globaler Sperre nicht gesperrt.
            if (!b.locked() && DropHiderConfig.invButtonsLocked) {
                // Green 3x3 dot in the button's top-right corner.
                g.method_25294(x + s - 4, y + 1, x + s - 1, y + 4, 0xFF5AD07A);
            }
            // The last enabled button in the list under the cursor wins, matching the topmost hit
            // that at() picks.
            if (over && !drag) hover = b;
        }
        // No tooltip while any button is pressed, so none trails a drag or a pending click.
        if (hover != null && pressed == null) {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            g.method_51447(mc.field_1772, java.util.List.of(
                    net.minecraft.class_2561.method_43470(hover.label.isBlank()
                            ? hover.command : hover.label).method_30937(),
                    net.minecraft.class_2561.method_43470("/" + hover.cleanCommand())
                            .method_27692(net.minecraft.class_124.field_1080).method_30937(),
                    net.minecraft.class_2561.method_43470(hover.locked()
                            ? de.fenrilio.drophider.I18n.t("🔒 Gesichert – U = entsperren")
                            : de.fenrilio.drophider.I18n.t("Ziehen zum Verschieben · U = sperren"))
                            .method_27692(net.minecraft.class_124.field_1063).method_30937(),
                    net.minecraft.class_2561.method_43470(de.fenrilio.drophider.I18n.t("Mittelklick: Reihe ausrichten"))
                            .method_27692(net.minecraft.class_124.field_1063).method_30937()), mx, my);
        }
    }

    /**
     * Press state shared by mouseClicked, mouseDragged, mouseReleased and render; pressed is
     * non-null from a left press on a button until the release.
     */
    private static Button pressed;
    private static double pressX, pressY;
    private static int startX, startY;
    private static boolean dragging;

    private static Button at(int left, int top, double mx, double my) {
        java.util.List<Button> all = InvButtons.all();
        // Searches from the end of the list, which is drawn last and so lies on top, so
        // overlapping buttons resolve to the visible one.
        for (int i = all.size() - 1; i >= 0; i--) {
            Button b = all.get(i);
            if (!b.enabled) continue;
            int x = left + b.x, y = top + b.y;
            if (mx >= x && mx < x + 22 && my >= y && my < y + 22) return b;
        }
        return null;
    }

    public static boolean mouseClicked(int left, int top, double mx, double my, int btn) {
        // Mittelklick: alle Knöpfe in dieser Reihe gleichmäßig verteilen.
        if (btn == 2) {
            Button m = at(left, top, mx, my);
            if (m == null) return false;
            alignRow(m);
            return true;
        }
        // Any other mouse button that isn't left falls through to the screen.
        if (btn != 0) return false;
        Button b = at(left, top, mx, my);
        if (b == null) return false;
        // Storing the press point and the original offset lets a drag move the button relative to
        // where it was grabbed instead of snapping its corner to the cursor.
        pressed = b; pressX = mx; pressY = my; startX = b.x; startY = b.y; dragging = false;
        return true;
    }

    /** Verteilt alle Knöpfe in der Reihe von {@code m} gleichmäßig (gleicher Abstand). */
    private static void alignRow(Button m) {
        java.util.List<Button> row = new java.util.ArrayList<>();
        // Buttons whose y lies within 11 pixels of m, half a button's height, count as the same
        // row; m itself always qualifies because at() returns only enabled buttons.
        for (Button b : InvButtons.all()) if (b.enabled && Math.abs(b.y - m.y) <= 11) row.add(b);
        if (row.isEmpty()) return;
        row.sort(java.util.Comparator.comparingInt(b -> b.x));
        int x0 = row.get(0).x, x1 = row.get(row.size() - 1).x;
        int n = row.size();
        // The outer x positions are kept and the gaps are spread evenly, but never below 24
        // pixels; e.g. x 0, 10, 100 gives step 50 and positions 0, 50, 100, while 0, 10, 30 gives
        // step 24 and 0, 24, 48, so the row can grow rightwards.
        double step = n > 1 ? Math.max(24.0, (x1 - x0) / (double) (n - 1)) : 0;
        // Every button in the row is also snapped to m's y.
        for (int i = 0; i < n; i++) { row.get(i).y = m.y; row.get(i).x = x0 + (int) Math.round(i * step); }
        InvButtons.save();
        net.minecraft.class_310.method_1551().method_1483().method_4873(net.minecraft.class_1109
                .method_47978(net.minecraft.class_3417.field_15015, 1.2f));
    }

    public static boolean mouseDragged(double mx, double my) {
        if (pressed == null) return false;
        // Locked buttons never start a drag, so pressing one still runs it on release; the
        // threshold is the sum of |dx| and |dy|, so dx 2 and dy 1 starts a drag.
        if (!dragging && !pressed.locked() && Math.abs(mx - pressX) + Math.abs(my - pressY) >= 3) {
            dragging = true;
        }
        if (dragging) {
            pressed.x = startX + (int) Math.round(mx - pressX);
            pressed.y = startY + (int) Math.round(my - pressY);
        }
        return true;
    }

    public static boolean mouseReleased() {
        if (pressed == null) return false;
        Button b = pressed;
        // Cleared before saving or running, so the press state is reset whatever run does.
        pressed = null;
        if (dragging) {
            dragging = false;
            InvButtons.save();
        } else {
            // A press that never became a drag counts as a click and runs the button.
            InvButtons.run(b);
        }
        return true;
    }
}
