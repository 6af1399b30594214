package de.fenrilio.drophider.gui.ui;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_6382;

/**
 * A mod bind rendered like a card module row: name on the left, rebindable KEY pill on
 * the right. Click arms LISTENING ({@code > … <}); the next key (or mouse button) becomes
 * the binding and is saved to the game options. Right-click resets to the default;
 * Esc unbinds.
 */
public class KeyBindButton extends class_339 {

    public static final int H = 20;
    private final class_304 mapping;
    private boolean listening;

    public KeyBindButton(int x, int y, int w, class_304 mapping) {
        super(x, y, w, H, class_2561.method_43471(mapping.method_1431()));
        this.mapping = mapping;
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        class_327 font = class_310.method_1551().field_1772;
        boolean hover = method_49606();
        Theme.box(g, method_46426(), method_46427(), method_25368(), H,
                hover ? Theme.CARD_HOVER : Theme.CARD,
                listening ? Theme.ACCENT : Theme.CARD_EDGE);

        // Mod name (left), truncated so a long name can't bleed into the key pill.
        int keyW = 64;
        String name = method_25369().getString();
        // 16 covers the 6px left inset, the pill's 4px right margin and a small gap.
        int maxW = method_25368() - keyW - 16;
        if (font.method_1727(name) > maxW)
            name = font.method_27523(name, maxW - font.method_1727("…")) + "…";
        g.method_51433(font, name, method_46426() + 6, method_46427() + 6, Theme.TEXT, false);

        // KEY pill (right).
        int kx = method_46426() + method_25368() - keyW - 4;
        Theme.box(g, kx, method_46427() + 3, keyW, 14,
                listening ? Theme.ACCENT_DARK : Theme.INNER,
                listening ? Theme.ACCENT : Theme.BUTTON_EDGE);
        class_2561 key = listening ? class_2561.method_43470("> … <")
                        .method_27692(class_124.field_1054)
                : (mapping.method_1415() ? class_2561.method_43470("—") : mapping.method_16007());
        String keyText = key.getString();
        // Key names are cut without an ellipsis so they stay inside the pill.
        if (font.method_1727(keyText) > keyW - 6) keyText = font.method_27523(keyText, keyW - 8);
        g.method_25300(font, keyText, kx + keyW / 2, method_46427() + 6,
                listening ? Theme.ACCENT : Theme.TEXT);
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        listening = true; // arm; the next input event becomes the binding
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (listening) {
            if (event.method_74245() != 0) { // any mouse button except the arming LMB
                apply(class_3675.class_307.field_1672.method_1447(event.method_74245()));
                return true;
            }
            listening = false; // another LMB cancels listening
            // Reports whether the cancelling click was inside, so an outside click is not
            // consumed.
            return method_25405(event.comp_4798(), event.comp_4799());
        }
        // Right-click resets only when not listening; while listening it becomes the binding
        // instead.
        if (method_25405(event.comp_4798(), event.comp_4799()) && event.method_74245() == 1) {
            apply(mapping.method_1429()); // RMB = reset to default
            return true;
        }
        if (!method_25405(event.comp_4798(), event.comp_4799())) listening = false;
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (!listening) return super.method_25404(event);
        // 256 is the GLFW key code for Escape.
        apply(event.comp_4795() == 256
                ? class_3675.field_16237 // Esc unbinds
                : class_3675.method_15985(event));
        return true;
    }

    private void apply(class_3675.class_306 key) {
        // The binding is changed first so the rebuilt lookup and the saved options both see the
        // new key.
        mapping.method_1422(key);
        class_304.method_1426(); // rebuilds the key→binding map from settings
        class_310.method_1551().field_1690.method_1640(); // persist options.txt
        listening = false;
    }

    /**
     * True from the arming click until an input is applied or a left click cancels.
     */
    public boolean isListening() {
        return listening;
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}
