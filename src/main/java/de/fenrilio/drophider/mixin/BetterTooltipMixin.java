/*
 * Lets BetterTooltips.render draw in place of class_8002.method_47946, with the same position,
 * size and style arguments; a true result cancels the original drawing, while false lets it run as
 * usual.
 */
package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_8002.class)
public abstract class BetterTooltipMixin {

    @Inject(method = "method_47946", at = @At("HEAD"), cancellable = true)
    private static void multimod$colors(net.minecraft.class_332 g, int x, int y,
                                        int w, int h, net.minecraft.class_2960 style,
                                        CallbackInfo ci) {
        if (de.fenrilio.drophider.look.BetterTooltips.render(g, x, y, w, h, style)) {
            ci.cancel();
        }
    }
}
