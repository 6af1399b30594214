/*
 * Draws a toggle row whose on/off state lives entirely in the caller's getter and setter; the tile
 * itself keeps only an animation value. Each render reads the getter, eases the pill knob toward
 * that state and picks the fill, edge and text colours from Theme. Because of this, a change made
 * elsewhere shows on the next frame. A click or toggle() writes the inverse of the current getter
 * value through the setter.
 */
package de.fenrilio.drophider.gui.ui;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

/** A flat tile-toggle: tinted card with a left edge and a small pill switch. */
public class Tile extends class_339 {

    public static final int H = 22;
    private final class_1799 icon;
    private final BooleanSupplier getter;
    private final Consumer<Boolean> setter;
    /**
     * -1 means the tile has not been drawn yet, so the first frame snaps to the current state
     * instead of sliding.
     */
    private float anim = -1f;

    public Tile(int x, int y, int w, class_1799 icon, class_2561 label, class_2561 description,
                BooleanSupplier getter, Consumer<Boolean> setter) {
        super(x, y, w, H, label);
        this.icon = icon;
        this.getter = getter;
        this.setter = setter;
        if (description != null) method_47400(class_7919.method_47407(description));
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        boolean on = getter.getAsBoolean();
        if (anim < 0f) anim = on ? 1f : 0f;
        // Covers 40% of the remaining distance each frame. Switching on goes 0, 0.4, 0.64, 0.784;
        // pill() shows ON from 0.5, so it flips on the second frame.
        anim += ((on ? 1f : 0f) - anim) * 0.4f;
        boolean hover = method_49606();

        int fill = on ? (hover ? 0xFF2A2419 : Theme.CARD_ON) : (hover ? Theme.CARD_HOVER : Theme.CARD);
        Theme.box(g, method_46426(), method_46427(), method_25368(), H, fill, on ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
        if (on) g.method_25294(method_46426() + 1, method_46427() + 3, method_46426() + 2, method_46427() + H - 3, Theme.ACCENT);

        class_327 font = class_310.method_1551().field_1772;
        int tx = method_46426() + 6;
        if (icon != null && !icon.method_7960()) {
            g.method_51427(icon, method_46426() + 4, method_46427() + 3);
            // With an icon, the label moves right past the 16px item plus a small margin.
            tx = method_46426() + 24;
        }
        // Example: w=150 with an icon gives 150 - 24 - 32 = 94px for the label. drawFit shrinks or
        // truncates the label to fit that width.
        int maxW = method_25368() - (tx - method_46426()) - 32; // leave room for the pill
        Theme.drawFit(g, font, method_25369().getString(), tx, method_46427() + 7, maxW, on ? Theme.TEXT : Theme.MUTED);
        // Puts the 24px-wide pill 5px in from the right edge.
        Theme.pill(g, method_46426() + method_25368() - 29, method_46427() + 6, anim, hover);
    }

    public boolean isOn() {
        return getter.getAsBoolean();
    }

    public void toggle() {
        setter.accept(!getter.getAsBoolean());
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        setter.accept(!getter.getAsBoolean());
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}
