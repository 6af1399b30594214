package de.fenrilio.drophider.look;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.breakguard.BreakGuard;

import net.minecraft.class_10799;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Slot overlays for items that BreakGuard has a rule for.
 */
public final class ItemMarkers {

    private static final class_2960 BARRIER =
            class_2960.method_60656("textures/item/barrier.png");
    private static final class_2960 SHIELD = class_2960.method_60656("hud/armor_full");

    private ItemMarkers() {
    }

    private static boolean on(class_1799 s) {
        // on() implies a non-null rule, which is what lets markers() dereference it.
        return DropHiderConfig.itemHighlight && DropHiderConfig.modEnabled && BreakGuard.active()
                && BreakGuard.rule(s) != null;
    }

    /** Translucent green tint behind the item. */
    public static void background(class_332 g, class_1799 s, int x, int y) {
        // Fills the 16×16 slot; alpha 0x40 is about 25%.
        if (on(s)) g.method_25294(x, y, x + 16, y + 16, 0x4000FF00);
    }

    /** Markers drawn over the item: a barrier top-left when the item may not
     *  be dropped, a shield top-right for damageable items with a threshold. */
    public static void markers(class_332 g, class_1799 s, int x, int y) {
        if (!on(s)) return;
        BreakGuard.Rule r = BreakGuard.rule(s);
        if (!r.droppable) // small barrier icon, texture inset by one pixel
            g.method_70845(BARRIER, x, y, x + 5, y + 5, 0.0625f, 0.9375f, 0.0625f, 0.9375f);
        // A negative threshold means none, so no shield is drawn.
        if (s.method_7963() && BreakGuard.threshold(s) >= 0)
            g.method_52706(class_10799.field_56883, SHIELD, x + 11, y, 5, 5);
    }
}
