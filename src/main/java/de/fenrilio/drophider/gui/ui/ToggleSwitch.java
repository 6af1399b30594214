/*
 * Shows a boolean that lives outside the widget. Each draw reads the current state from the getter
 * and eases the knob toward it, and a click writes the negated state back through the setter, so
 * the supplied getter and setter stay the only source of truth.
 */
package de.fenrilio.drophider.gui.ui;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

/** Small flat toggle drawn as a pill with an animated knob. Clicking flips
 *  the state via the supplied getter/setter. */
public class ToggleSwitch extends class_339 {
    public static final int W = 24;
    public static final int H = 10;

    private final BooleanSupplier getter;
    private final Consumer<Boolean> setter;
    /**
     * A value of -1 means the switch has not been drawn yet, so the first draw snaps the knob to
     * the current state instead of sliding there.
     */
    private float anim = -1f;

    public ToggleSwitch(int x, int y, class_2561 label, BooleanSupplier getter, Consumer<Boolean> setter) {
        super(x, y, W, H, label);
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        boolean on = getter.getAsBoolean();
        if (anim < 0f) anim = on ? 1f : 0f;
        // Moves 40% of the remaining distance on each frame. Turning on from 0 gives 0.4, then
        // 0.64, then 0.784, approaching 1 without reaching it exactly.
        anim += ((on ? 1f : 0f) - anim) * 0.4f;
        Theme.pill(g, method_46426(), method_46427(), anim, method_49606());
    }

    public boolean isOn() {
        return getter.getAsBoolean();
    }

    public void toggle() {
        setter.accept(!getter.getAsBoolean());
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        // Reads the state fresh on every click, so a change made elsewhere since the last draw is
        // honoured.
        setter.accept(!getter.getAsBoolean());
    }

    @Override
    protected void method_47399(class_6382 output) {
        this.method_37021(output);
    }
}
