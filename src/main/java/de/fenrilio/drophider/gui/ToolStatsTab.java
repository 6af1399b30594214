/*
 * Shows statistics for the item held in the main hand when the tab was constructed. The
 * constructor captures the stack and classifies it as a mining tool, a weapon or both.
 * method_25426 loads its stats from ToolStatsManager, and method_25394 draws the name, the
 * durability and one section per classification. drawSection returns the next free y, so an item
 * that is both a tool and a weapon gets two sections stacked.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.tooltracker.ToolKind;
import de.fenrilio.drophider.tooltracker.ToolStatsManager;

import java.util.List;
import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/** Tool stats for the item in the main hand. */
public class ToolStatsTab extends DropHiderTabScreen {
    /**
     * Captured once; a later change of the held item shows only in a newly constructed tab.
     */
    private final class_1799 stack;
    private final boolean isTool, isWeapon;
    /**
     * Loaded only for tools or weapons and null otherwise; method_25394 returns before reading it
     * in that case.
     */
    private ToolStatsManager.ToolStats stats;

    public ToolStatsTab(class_437 parent) {
        super(parent, Category.TOOLSTATS);
        class_310 client = class_310.method_1551();
        // Without a player, class_1799.field_8037 is used instead.
        this.stack = client.field_1724 != null ? client.field_1724.method_6047() : class_1799.field_8037;
        // Both flags are false for an empty stack, so ToolKind is only asked about actual items.
        this.isTool = !stack.method_7960() && ToolKind.isMiningTool(stack);
        this.isWeapon = !stack.method_7960() && ToolKind.isWeapon(stack);
    }

    @Override
    protected void method_25426() {
        if (isTool || isWeapon) {
            // Looked up by ToolKind.toolKeyFor(stack) together with the displayed name string.
            stats = ToolStatsManager.getStats(ToolKind.toolKeyFor(stack), stack.method_7964().getString());
        }
        addTabs();
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        int cx = cx();
        if (stack.method_7960()) {
            g.method_27534(this.field_22793, net.minecraft.class_2561.method_43471("gui.drophider.toolstats.empty_hand"), cx, ct() + 18, 0xFFAAAAAA);
            return;
        }
        int y = ct() + 10;
        g.method_27534(this.field_22793, stack.method_7964(), cx, y, 0xFFFFFF55);
        y += 14;
        g.method_27534(this.field_22793, net.minecraft.class_2561.method_43469("gui.drophider.toolstats.durability", ToolKind.durabilityText(stack)), cx, y, 0xFFAAAAAA);
        y += 20;
        // Items that are neither get a not-tracked note; returning here also keeps the unloaded
        // stats from being read.
        if (!isTool && !isWeapon) {
            g.method_27534(this.field_22793, net.minecraft.class_2561.method_43471("gui.drophider.toolstats.not_tracked"), cx, y, 0xFFAAAAAA);
            return;
        }
        if (isTool) {
            y = drawSection(g, cx, y,
                    net.minecraft.class_2561.method_43469("gui.drophider.toolstats.blocks_mined",
                            ToolKind.formatNumber(stats.blocksMined())),
                    net.minecraft.class_2561.method_43471("gui.drophider.toolstats.top_blocks"),
                    stats.topBlocks(), ToolKind::blockDisplayName);
        }
        // Drawn below the tool section when both apply, starting at the y that section returned.
        if (isWeapon) {
            drawSection(g, cx, y,
                    net.minecraft.class_2561.method_43469("gui.drophider.toolstats.kills",
                            ToolKind.formatNumber(stats.kills())),
                    net.minecraft.class_2561.method_43471("gui.drophider.toolstats.top_mobs"),
                    stats.topMobs(), ToolKind::mobDisplayName);
        }
    }

    private int drawSection(class_332 g, int cx, int y, class_5250 totalLine, class_5250 topLabel,
                            List<ToolStatsManager.Entry> top, Function<String, String> nameOf) {
        g.method_27534(this.field_22793, totalLine.method_27661().method_27692(class_124.field_1060), cx, y, 0xFFFFFFFF);
        y += 16;
        // An empty top list draws a no-data line and returns 14 pixels below it.
        if (top.isEmpty()) {
            g.method_27534(this.field_22793, net.minecraft.class_2561.method_43471("gui.drophider.toolstats.no_data")
                    .method_27692(class_124.field_1063), cx, y, 0xFFAAAAAA);
            return y + 14;
        }
        g.method_27534(this.field_22793, topLabel.method_27692(class_124.field_1080), cx, y, 0xFFAAAAAA);
        y += 12;
        // Each entry shows nameOf of its id and the formatted amount, 11 pixels apart, and 6
        // pixels of space follow the last one.
        for (ToolStatsManager.Entry entry : top) {
            g.method_27534(this.field_22793, net.minecraft.class_2561.method_43470(nameOf.apply(entry.id()) + ": "
                    + ToolKind.formatNumber(entry.amount())), cx, y, 0xFFCCCCCC);
            y += 11;
        }
        return y + 6;
    }
}
