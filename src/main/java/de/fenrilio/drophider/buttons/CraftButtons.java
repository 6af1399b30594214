/*
 * Adds two fixed buttons to the player's inventory screen, each sending a server command when
 * left-clicked. register hooks every newly initialised screen and keeps only inventory screens.
 * For each of those it attaches a background-render listener and a mouse-click listener to that
 * screen instance. Both listeners read the screen's left and top position through
 * ContainerScreenAccess and share hit for geometry, so the drawn rectangle and the clickable
 * rectangle coincide. render and click check both DropHiderConfig flags on each call, so toggling
 * them takes effect without reopening the screen.
 */
package de.fenrilio.drophider.buttons;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;

import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_10799;
import net.minecraft.class_1723;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_481;

/**
 * Werkbank- und Amboss-Knöpfe im Spieler-Inventar: ein Klick sendet den
 * Befehl ({@code /craft} bzw. {@code /anvil}) an den Server. Trifft der
 * Linksklick einen Knopf, wird er verbraucht.
 */
public final class CraftButtons {
    private static final class_2960 BTN = class_2960.method_60656("widget/button");
    private static final class_2960 BTN_HOVER = class_2960.method_60656("widget/button_highlighted");
    // {x-Versatz, Symbol, Tooltip, Befehl}
    private static final Object[][] DEFS = {
            {126, class_1802.field_8465, "Werkbank (/craft)", "craft"},
            {148, class_1802.field_8782, "Amboss (/anvil)", "anvil"},
    };

    private CraftButtons() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Listeners are registered on the screen object itself, so they are tied to this
            // screen instance and are attached anew on each init.
            if (!(screen instanceof class_465<?> containerScreen)) return;
            if (screen instanceof class_481) return; // Kreativ-Tabs ≠ Inventar
            // Nur das Spieler-Inventar
            if (!(containerScreen.method_17577() instanceof class_1723)) return;
            ContainerScreenAccess access = (ContainerScreenAccess) containerScreen;

            // The position is fetched on every frame rather than captured once here, so later
            // changes to the screen's left and top are followed.
            ScreenEvents.afterBackground(screen).register((s, graphics, mouseX, mouseY, a) ->
                    render(graphics, access.multimod$leftPos(), access.multimod$topPos(), mouseX, mouseY));
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> {
                // Any mouse button other than 0 passes straight through. Returning false cancels
                // the click, so a hit on a command button is not also handled by the screen.
                if (event.method_74245() != 0) return true;
                return !click(access.multimod$leftPos(), access.multimod$topPos(), event.comp_4798(), event.comp_4799());
            });
        });
    }

    /**
     * Rectangle test with inclusive left and top edges and exclusive right and bottom edges, 20 by
     * 18 pixels starting at top + 61. For example, with left 100 and buttonX 126 the accepted x
     * values are 226 up to 245.
     */
    private static boolean hit(int left, int top, int buttonX, double x, double y) {
        return x >= left + buttonX && x < left + buttonX + 20 && y >= top + 61 && y < top + 61 + 18;
    }

    private static void render(class_332 graphics, int left, int top, int mouseX, int mouseY) {
        if (!DropHiderConfig.craftButtons || !DropHiderConfig.modEnabled) return;
        for (Object[] def : DEFS) {
            int buttonX = (Integer) def[0];
            boolean hover = hit(left, top, buttonX, mouseX, mouseY);
            graphics.method_52706(class_10799.field_56883,
                    hover ? BTN_HOVER : BTN, left + buttonX, top + 61, 20, 18);
            // The item is inset 2 pixels right and 1 pixel down from the button's corner so it
            // sits inside the 20 by 18 frame.
            graphics.method_51427(((class_1792) def[1]).method_7854(), left + buttonX + 2, top + 62);
            if (hover) {
                // Tooltip-Text übersetzt
                graphics.method_51434(class_310.method_1551().field_1772,
                        java.util.List.of(class_2561.method_43470(I18n.t((String) def[2]))
                                .method_54663(0x55FFFF)),
                        mouseX, mouseY);
            }
        }
    }

    private static boolean click(int left, int top, double x, double y) {
        if (!DropHiderConfig.craftButtons || !DropHiderConfig.modEnabled) return false;
        class_310 mc = class_310.method_1551();
        for (Object[] def : DEFS) {
            // A hit is consumed only when mc.method_1562() is non-null; otherwise the loop moves
            // on, and with no other hit the click reaches the screen.
            if (hit(left, top, (Integer) def[0], x, y) && mc.method_1562() != null) {
                // Befehl ohne führenden Slash senden
                mc.method_1562().method_45730((String) def[3]);
                return true;
            }
        }
        return false;
    }
}
