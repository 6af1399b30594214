package de.fenrilio.drophider.gui.ui;

import de.fenrilio.drophider.I18n;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

import org.joml.Matrix3x2fStack;

/** Flat button: dark fill, accent edge on hover/focus, red edge while a confirmation is armed. */
public class FlatButton extends class_4185 {

    public FlatButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }

    /** Starts a fluent builder for a flat button. */
    public static Builder of(class_2561 message, class_4185.class_4241 onPress) {
        return new Builder(message, onPress);
    }

    /** {@link #confirm3} prompt steps (stage 1..3). Values run through {@code I18n.t}. */
    private static final String[] CONFIRM =
            {"Sicher? (1/3)", "Wirklich sicher? (2/3)", "Letzte Chance! (3/3)"};
    /**
     * Set only for buttons built through confirm3; other buttons never reach confirmClick.
     */
    private Runnable confirmAction;
    private class_2561 confirmBase;
    /**
     * 0 means idle; 1..3 is the warning step currently shown.
     */
    private int confirmStage;
    private long confirmAt;

    /** Like {@link #of}, but the first three clicks only relabel the button with a red warning
     *  step; the action runs on the click after the third step. Without a click for 5 seconds
     *  the button falls back to its original label. */
    public static Builder confirm3(class_2561 message, Runnable action) {
        // The cast holds because build() always creates a FlatButton with this onPress.
        Builder b = new Builder(message, btn -> ((FlatButton) btn).confirmClick());
        b.confirm = action;
        return b;
    }

    private void confirmClick() {
        long now = System.currentTimeMillis();
        if (confirmStage > 0 && now - confirmAt > 5000) confirmStage = 0; // walked away → start over
        // Refreshed on every click, so each step gets its own 5 second window.
        confirmAt = now;
        // Clicks one to three raise the stage to 1..3; only the fourth click, at stage 3, reaches
        // the action.
        if (confirmStage < CONFIRM.length) {
            confirmStage++;
            method_25355(class_2561.method_43470(I18n.t(CONFIRM[confirmStage - 1]))
                    .method_54663(Theme.RED));
            return; // the render pass draws the armed state with a red edge
        }
        // Disarmed and relabelled before the action runs, so an action that throws still leaves
        // the button in its idle state.
        confirmStage = 0;
        method_25355(confirmBase);
        confirmAction.run();
    }

    @Override
    protected void method_75752(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Disarms on timeout even without a click, so the label reverts on its own.
        if (confirmStage > 0 && System.currentTimeMillis() - confirmAt > 5000) {
            confirmStage = 0; // disarm
            method_25355(confirmBase);
        }
        boolean hover = field_22763 && method_49606();
        int fill = !field_22763 ? Theme.BUTTON_OFF : hover ? Theme.BUTTON_HOVER : Theme.BUTTON;
        int edge = confirmStage > 0 ? Theme.RED // armed (1/3..3/3): red edge
                : !field_22763 ? Theme.CARD_EDGE
                : (hover || method_25370()) ? Theme.ACCENT_SOFT : Theme.BUTTON_EDGE;
        Theme.box(g, method_46426(), method_46427(), method_25368(), method_25364(), fill, edge);
        class_327 font = net.minecraft.class_310.method_1551().field_1772;
        int color = field_22763 ? Theme.TEXT : Theme.FAINT;
        // Labels wider than the button are scaled down, and truncated if still too wide.
        class_2561 msg = method_25369();
        int maxW = method_25368() - 6;
        int tw = font.method_27525(msg);
        if (tw > maxW) {
            // Example: maxW 94 and tw 120 give scale 0.78, which fits. With tw 200 the scale
            // floors at 0.65, 130px is still too wide, and the text is cut to about 144 unscaled
            // px including the ellipsis.
            float sc = Math.max(0.65f, (float) maxW / tw);
            class_2561 shown = msg;
            if (tw * sc > maxW)
                shown = class_2561.method_43470(font.method_27523(msg.getString(),
                        (int) (maxW / sc) - font.method_1727("\u2026")) + "\u2026");
            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            // Origin moves to the button centre so scaling shrinks around it; y -4 centres the 8px
            // text line that the unscaled branch also assumes.
            pose.translate(method_46426() + method_25368() / 2f, method_46427() + method_25364() / 2f);
            pose.scale(sc, sc);
            g.method_27534(font, shown, 0, -4, color);
            pose.popMatrix();
        } else {
            g.method_27534(font, msg,
                    method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, color);
        }
    }

    /** Tiny fluent wrapper. All calls optional except message + onPress. */
    public static final class Builder {
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        private int x;
        private int y;
        /**
         * Without bounds() the button is 150 x 20 at 0,0.
         */
        private int width = 150;
        private int height = 20;
        private class_7919 tooltip;
        private Runnable confirm;

        Builder(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public Builder tooltip(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public FlatButton build() {
            FlatButton b = new FlatButton(x, y, width, height, message, onPress);
            // The unmodified message is kept so timeout and completion can restore it.
            if (confirm != null) { b.confirmAction = confirm; b.confirmBase = message; }
            if (tooltip != null) b.method_47400(tooltip);
            return b;
        }
    }
}
