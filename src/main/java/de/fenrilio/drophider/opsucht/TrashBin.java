package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.perf.Perf;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_124;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_476;
import net.minecraft.class_9276;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.joml.Matrix3x2fStack;

/**
 * Restyled trash bin ("Mülleimer") screen: the vanilla container layout is
 * kept and a styled bin is drawn around it, with a lid that opens while an
 * item is held on the cursor and a recycle emblem.
 *
 * Two buttons beside the bin:
 *  - "Alles rein" shift-moves every inventory item into the bin, skipping
 *    items that carry custom components (see {@link #custom}).
 *  - "Alles raus" shift-moves everything in the bin back into the player's
 *    inventory.
 * The moves are queued and fired a few slots per tick.
 */
public final class TrashBin {
    private TrashBin() {}

    /** Lid openness 0..1 (0 closed, 1 raised back). */
    private static float lid;
    /**
     * Time of the previous render in ms; 0 until the first frame, which gives that frame a dt of
     * 0.
     */
    private static long last;

    // Queue of shift-click moves fired a few slots per tick.
    private static final ArrayDeque<Integer> QUEUE = new ArrayDeque<>();
    private static boolean queueIn; // true = fill (into bin), false = take out

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Buttons are added only to screens that pass isActive.
            if (!(screen instanceof class_476 cs) || !isActive(cs)) return;
            int[] o = origin(cs);
            // 182 puts the buttons 6 px right of the 176-px panel; the second sits 22 px lower, an
            // 18-px button plus a 4-px gap.
            int bx = o[0] + 182;
            int by = o[1] + 17;
            List<class_339> buttons = Screens.getButtons(screen);
            buttons.add(FlatButton.of(class_2561.method_43470(I18n.t("Alles rein")),
                            b -> fillIn(cs))
                    .bounds(bx, by, 74, 18).build());
            buttons.add(FlatButton.of(class_2561.method_43470(I18n.t("Alles raus")),
                            b -> takeOut(cs))
                    .bounds(bx, by + 22, 74, 18).build());
        });
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("TrashBin", TrashBin::tick));
    }

    /** True if the stack carries lore, enchantments, non-empty contents or
     * other non-default components; such items are kept out of the bin. */
    static boolean custom(class_1799 stack) {
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null && !lore.comp_2400().isEmpty()) return true;
        class_9288 ench = stack.method_58694(class_9334.field_49622);
        if (ench != null && ench.method_59714().iterator().hasNext()) return true;
        class_9276 contents = stack.method_58694(class_9334.field_49650);
        if (contents != null && !contents.method_57429()) return true;
        // Merely having either of these components counts as custom, whatever its value.
        if (stack.method_57826(class_9334.field_49637) || stack.method_57826(class_9334.field_49617))
            return true;
        // Any difference from the value given by method_58694 on method_58658() also counts as
        // custom.
        return !Objects.equals(stack.method_58694(class_9334.field_54199),
                stack.method_58658().method_58694(class_9334.field_54199));
    }

    private static int containerSlots(class_476 screen) {
        // The container occupies slot indices 0..rows*9-1; for example, 3 rows give indices 0..26,
        // and the player's slots follow.
        return ((class_1707) screen.method_17577()).method_17388() * 9;
    }

    private static void fillIn(class_476 screen) {
        // A new press replaces any pending batch instead of adding to it.
        QUEUE.clear();
        class_1707 menu = (class_1707) screen.method_17577();
        int n = containerSlots(screen);
        for (int i = n; i < menu.field_7761.size(); i++) {
            class_1799 s = ((class_1735) menu.field_7761.get(i)).method_7677();
            if (!s.method_7960() && !custom(s)) QUEUE.add(i);
        }
        queueIn = true;
        // Ties the batch to this menu's field_7763 so tick() can drop it once another menu is
        // shown.
        queueMenu = menu.field_7763;
    }

    private static void takeOut(class_476 screen) {
        QUEUE.clear();
        class_1707 menu = (class_1707) screen.method_17577();
        for (int i = 0; i < containerSlots(screen); i++) {
            if (!((class_1735) menu.field_7761.get(i)).method_7677().method_7960())
                QUEUE.add(i);
        }
        queueIn = false;
        queueMenu = menu.field_7763;
    }

    /**
     * -1 until a batch is queued.
     */
    private static int queueMenu = -1;

    private static void tick(class_310 mc) {
        if (QUEUE.isEmpty()) return;
        // The rest of the batch is dropped if the screen or its field_7763 changed, or if
        // field_1761 or field_1724 is null.
        if (!(mc.field_1755 instanceof class_476 screen)
                || ((class_1707) screen.method_17577()).field_7763 != queueMenu
                || mc.field_1761 == null || mc.field_1724 == null) {
            QUEUE.clear();
            return;
        }
        class_1707 menu = (class_1707) screen.method_17577();
        // At most 4 queue entries per tick, and skipped entries use up that budget too; for
        // example, 20 entries take at least 5 ticks.
        for (int k = 0; k < 4 && !QUEUE.isEmpty(); k++) {
            if (queueIn) {
                boolean space = false;
                // Before each fill move, the bin needs at least one empty slot; if it has none,
                // the whole remaining fill batch is discarded.
                for (int i = 0; i < containerSlots(screen); i++) {
                    if (((class_1735) menu.field_7761.get(i)).method_7677().method_7960()) {
                        space = true;
                    }
                }
                if (!space) { QUEUE.clear(); return; }
            }
            int slot = QUEUE.poll();
            class_1735 s = (class_1735) menu.field_7761.get(slot);
            // The slot may have been emptied since it was queued.
            if (s.method_7677().method_7960()) continue;
            // Re-check right before moving: the slot may have changed since it was queued.
            if (queueIn && custom(s.method_7677())) continue;
            mc.field_1761.method_2906(menu.field_7763, slot, 0,
                    class_1713.field_7794, mc.field_1724);
        }
    }

    public static boolean isActive(class_476 screen) {
        if (!DropHiderConfig.trashBin || !DropHiderConfig.modEnabled) return false;
        // The match is a substring test, so any title containing "Mülleimer" qualifies.
        String title = class_124.method_539(screen.method_25440().getString());
        return title != null && title.contains("Mülleimer");
    }

    private static int rows(class_476 screen) {
        return ((class_1707) screen.method_17577()).method_17388();
    }

    /** {leftPos, topPos, guiHeight}. */
    private static int[] origin(class_476 screen) {
        // For example, 3 rows give 114 + 54 = 168; the 176-wide panel is centred on the screen.
        int imageHeight = 114 + rows(screen) * 18;
        return new int[]{(screen.field_22789 - 176) / 2,
                (screen.field_22790 - imageHeight) / 2, imageHeight};
    }

    /** Draws the bin, its lid and the player-inventory area. */
    public static void render(class_476 screen, class_332 g, int mx, int my) {
        int[] o = origin(screen);
        int x = o[0], y = o[1], h = o[2];
        int rows = rows(screen);

        // --- lid ---
        class_310 mc0 = class_310.method_1551();
        long now = System.currentTimeMillis();
        // dt is capped at 0.1 s so that a stall doesn't make the lid jump.
        float dt = last == 0 ? 0 : Math.min(0.1f, (now - last) / 1000f);
        last = now;
        // The lid is treated as open only while method_34255 returns a non-empty stack.
        boolean open = mc0.field_1724 != null
                && !((class_1707) screen.method_17577()).method_34255().method_7960();
        // Eases toward open while an item is held on the cursor.
        lid += (((open ? 1f : 0f) - lid) * Math.min(1f, dt * 12f));
        // --- body, narrowing toward the bottom ---
        int top = y + 15;
        // For example, 3 rows give bot = y + 78.
        int bot = y + 18 + rows * 18 + 6;
        g.method_25294(x + 8, bot + 2, x + 168, bot + 5, 0x55000000);
        for (int yy = top; yy < bot; yy++) {
            // phase runs 0..1 down the body; Math.max keeps the divisor at least 1. The inset
            // grows to 4 px per side.
            float phase = (float) (yy - top) / Math.max(1, bot - top);
            int inset = Math.round(phase * 4);
            int l = x + 1 + inset;
            int r = x + 175 - inset;
            g.method_25294(l, yy, r, yy + 1, 0xFF3A3F46);
            // Ribs along both sides.
            for (int k = 0; k < 3; k++) {
                g.method_25294(l + 1 + k * 2, yy, l + 2 + k * 2, yy + 1, 0xFF5A616B);
                g.method_25294(r - 2 - k * 2, yy, r - 1 - k * 2, yy + 1, 0xFF5A616B);
            }
            // Light left edge, dark right edge.
            g.method_25294(l, yy, l + 1, yy + 1, 0xFF7A828D);
            g.method_25294(r - 1, yy, r, yy + 1, 0xFF22262B);
        }
        // Top rim and bottom band.
        g.method_25294(x + 1, top, x + 175, top + 2, 0xFF6B737E);
        g.method_25294(x + 5, bot - 3, x + 171, bot - 1, 0xFF2A2E34);
        // Feet.
        g.method_25294(x + 14, bot, x + 26, bot + 3, 0xFF2A2E34);
        g.method_25294(x + 150, bot, x + 162, bot + 3, 0xFF2A2E34);

        // Container slot grids restyled on top of the vanilla ones.
        int containerTop = y + 17;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                slot(g, x + 7 + col * 18, containerTop + row * 18, 0xFF15171A, 0xFF0C0D0F, 0xFF4A5059);
            }
        }

        // --- the recycle emblem near the bottom of the body ---
        class_327 tr = mc0.field_1772;
        // The 0x88 alpha keeps the emblem translucent.
        g.method_25300(tr, "♻", x + 88, bot - 2 - 9 + 1, 0x8890E0A0);

        // Lid, rotated about its hinge, with the title drawn on it.
        Matrix3x2fStack pose2 = g.method_51448();
        pose2.pushMatrix();
        pose2.translate(x + 2, y + 14);
        // The angle is in radians, so fully open is about 0.45 rad (≈26°) about the hinge at (x+2,
        // y+14).
        pose2.rotate(-lid * 0.45f);
        // Coordinates are relative to the hinge until popMatrix, which must pair with pushMatrix.
        g.method_25294(0, -9, 172, 1, 0xFF4B525B);
        g.method_25294(0, -9, 172, -8, 0xFF8A929D);
        g.method_25294(0, 0, 172, 1, 0xFF23272C);
        for (int k = 6; k < 168; k += 6) {
            g.method_25294(k, -7, k + 1, -1, 0x22FFFFFF);
        }
        // Handle.
        g.method_25294(70, -14, 102, -12, 0xFF8A929D);
        g.method_25294(70, -12, 72, -9, 0xFF6B737E);
        g.method_25294(100, -12, 102, -9, 0xFF6B737E);
        String title = I18n.t("Mülleimer");
        g.method_51433(tr, title, 8, -7, 0xFFEDEDEF, true);
        pose2.popMatrix();

        // --- player inventory chrome ---
        int invTop = y + h - 96;
        g.method_25294(x, invTop - 2, x + 176, y + h, 0xFF1C1D21);
        g.method_25294(x, invTop - 2, x + 176, invTop - 1, 0xFF2A2B31);
        g.method_51433(tr, I18n.t("Inventar"), x + 8, invTop + 2, 0xFF8E9099, false);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = x + 7 + col * 18;
                int sy = invTop + 13 + row * 18;
                slot(g, sx, sy, 0xFF111214, 0xFF0A0A0B, 0xFF2E3036);
            }
        }
        for (int col = 0; col < 9; col++) {
            slot(g, x + 7 + col * 18, invTop + 71, 0xFF111214, 0xFF0A0A0B, 0xFF2E3036);
        }
        // Items go in hint.
        String hint = I18n.t("Items hier einwerfen");
        // Drawn 26 px above the panel's top edge.
        g.method_25300(tr, hint, x + 88, y - 26, 0xFF8E9099);
    }

    /**
     * An 18×18 cell: dark top and left edges with light bottom and right edges give a sunken look.
     */
    private static void slot(class_332 g, int sx, int sy, int base, int shadow, int light) {
        g.method_25294(sx, sy, sx + 18, sy + 18, base);
        g.method_25294(sx, sy, sx + 18, sy + 1, shadow);
        g.method_25294(sx, sy, sx + 1, sy + 18, shadow);
        g.method_25294(sx, sy + 17, sx + 18, sy + 18, light);
        g.method_25294(sx + 17, sy, sx + 18, sy + 18, light);
    }
}
