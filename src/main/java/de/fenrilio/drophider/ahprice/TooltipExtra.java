package de.fenrilio.drophider.ahprice;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;

/** Zusätzliche Tooltip-Zeilen für genau einen gemeldeten Stack. */
public final class TooltipExtra {
    private static class_1799 target;
    private static List<class_2561> extra = List.of();

    private TooltipExtra() {
    }

    public static void set(class_1799 stack, List<class_2561> lines) {
        target = stack;
        extra = lines;
    }

    public static void clear() {
        target = null;
        extra = List.of();
    }

    /** Zusatzzeilen für diesen Stack — nur für das zuletzt gemeldete Item. */
    static List<class_2561> linesFor(class_1799 stack) {
        // The stack is compared by identity: only the instance last passed to set gets lines, and
        // an equal copy gets none. Each set replaces the previous stack and lines.
        return stack == target ? extra : List.of();
    }
}
