/*
 * Reports speed attribute modifiers in two ways: the tooltip callback adds one gray "Speed:" line
 * per matching modifier on an item, and bonus combines the modifiers of all equipped slots with
 * the Speed and Slowness effects into a single percentage. Both read the same attribute-modifier
 * component and keep only entries that pass the same attribute check.
 */
package de.fenrilio.drophider.look;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.util.Locale;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_5134;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

public final class SpeedInfo {

    private SpeedInfo() {
    }

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            if (!DropHiderConfig.speedTooltip || !DropHiderConfig.modEnabled) return;
            class_9285 mods = stack
                    .method_58694(class_9334.field_49636);
            if (mods == null) return;
            for (class_9285.class_9287 e : mods.comp_2393()) {
                if (!e.comp_2395().method_55838(class_5134.field_23719)) continue;
                double v = e.comp_2396().comp_2449();
                // Whole numbers are printed without decimals and others are rounded to two
                // decimals with trailing zeros cut off: 2.0 gives "2", and 0.1 gives "0.10", then
                // "0.1".
                String num = (v == Math.rint(v)) ? String.valueOf((long) v)
                        : String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "");
                String kind = switch (e.comp_2396().comp_2450()) {
                    case field_6328 -> I18n.t("+ Wert");
                    case field_6330 -> I18n.t("× Basis");
                    default -> I18n.t("× Gesamt");
                };
                lines.add(class_2561.method_43470("Speed: "
                        + (v >= 0 ? "+" : "") + num + " (" + kind + ", "
                        + e.comp_2397().method_15434() + ")")
                        .method_27692(class_124.field_1063));
            }
        });
    }

    /** The player's current speed bonus in percent, from equipment modifiers
     *  and Speed/Slowness effects. */
    public static double bonus(class_1657 p) {
        double addV = 0, multB = 0, multT = 1;
        for (class_1304 slot : class_1304.values()) {
            class_9285 mods = p.method_6118(slot).method_58694(class_9334.field_49636);
            if (mods == null) continue;
            for (class_9285.class_9287 e : mods.comp_2393()) {
                if (!e.comp_2395().method_55838(class_5134.field_23719)) continue;
                // Skips modifiers whose slot restriction does not accept the slot the item is in,
                // so a stack only counts where its modifier applies.
                if (!e.comp_2397().method_57286(slot)) continue;
                switch (e.comp_2396().comp_2450()) {
                    case field_6328 -> addV += e.comp_2396().comp_2449();
                    case field_6330 -> multB += e.comp_2396().comp_2449();
                    default -> multT *= 1 + e.comp_2396().comp_2449();
                }
            }
        }
        class_1293 speed = p.method_6112(class_1294.field_5904);
        // Amplifier 0 is level I, so each level adds 0.2 to the base multiplier and each Slowness
        // level subtracts 0.15.
        if (speed != null) multB += 0.2 * (speed.method_5578() + 1);
        var slow = p.method_6112(net.minecraft.class_1294.field_5909);
        if (slow != null) multB -= 0.15 * (slow.method_5578() + 1);
        // Takes 0.1 as the base value. For Speed II alone, multB is 0.4, so s = 0.1 × 1.4 = 0.14,
        // which gives 40. A flat +0.01 with no effects gives s = 0.11, which gives 10.
        double s = (0.1 + addV) * (1 + multB) * multT;
        return (s / 0.1 * 100) - 100;
    }
}
