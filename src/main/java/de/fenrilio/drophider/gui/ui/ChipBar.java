/*
 * Lays out one chip per label, wrapping onto a new row whenever the next chip would pass the right
 * edge, then draws the chips and hit-tests them as a single widget. The constructor measures every
 * label once and caches each chip's position in boxes, which both rendering and click handling
 * read later. Selection is not stored here: the selected index is read from the supplier on every
 * frame, and a click only reports an index to the consumer, so the caller must change what the
 * supplier returns.
 */
package de.fenrilio.drophider.gui.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

/** Single-select filter/tab chip row with wrapping. onSelect receives the chip INDEX. */
public class ChipBar extends class_339 {

    public static final int H = 14;
    private final List<class_2561> labels;
    private final IntSupplier selected;
    private final IntConsumer onSelect;
    /**
     * One entry per label, at the same index; every chip shares height H.
     */
    private final List<int[]> boxes = new ArrayList<>(); // x, y, w

    public ChipBar(int x, int y, int w, List<class_2561> labels, IntSupplier selected, IntConsumer onSelect) {
        super(x, y, w, H, class_2561.method_43473());
        this.labels = labels;
        this.selected = selected;
        this.onSelect = onSelect;
        class_327 font = class_310.method_1551().field_1772;
        int cx = x, cy = y;
        for (class_2561 c : labels) {
            // Text width plus 5px of padding on each side, which matches the text offset of b[0] +
            // 5 used when drawing.
            int cw = font.method_27525(c) + 10;
            // A chip wraps only if it would overflow and is not first on its row, so an over-wide
            // chip takes a row of its own. Example: with x=0, w=100 and chips 60 and 50 wide, the
            // second chip starts at cx=63, and 63+50 > 100, so it moves to cy=17.
            if (cx + cw > x + w && cx > x) { cx = x; cy += H + 3; }
            boxes.add(new int[]{cx, cy, cw});
            cx += cw + 3;
        }
        // The height covers every row: two rows give 17 + 14 = 31.
        method_53533(cy + H - y);
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        class_327 font = class_310.method_1551().field_1772;
        for (int i = 0; i < labels.size(); i++) {
            int[] b = boxes.get(i);
            // An index that matches no chip, such as -1, highlights nothing.
            boolean sel = i == selected.getAsInt();
            boolean hover = mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + H;
            int fill = sel ? Theme.ACCENT : hover ? Theme.BUTTON_HOVER : Theme.BUTTON;
            Theme.box(g, b[0], b[1], b[2], H, fill, sel ? Theme.ACCENT : hover ? Theme.ACCENT_SOFT : Theme.BUTTON_EDGE);
            g.method_51433(font, labels.get(i).getString(), b[0] + 5, b[1] + 3, sel ? 0xFF1A1307 : (hover ? Theme.TEXT : 0xFFBDBEC4), false);
        }
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        for (int i = 0; i < boxes.size(); i++) {
            int[] b = boxes.get(i);
            if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2]
                    && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + H) {
                // The first hit wins, and a click in the 3px gaps selects nothing.
                onSelect.accept(i);
                return;
            }
        }
    }

    @Override
    protected void method_47399(class_6382 output) {
    }
}
