/*
 * Swaps the class_476 background for TresorOverlay.render when TresorOverlay reports the screen as
 * active. Inactive screens draw normally.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.opsucht.TresorOverlay;

import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_476.class)
public abstract class TresorBgMixin {
    @Inject(method = "method_2389", at = @At("HEAD"), cancellable = true)
    private void multimod$tresorBg(class_332 g, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        class_476 self = (class_476) (Object) this;
        if (!TresorOverlay.isActive((class_465) self)) return;
        TresorOverlay.render((class_465) self, g, mouseX, mouseY);
        // Cancelling at head means the vanilla background never draws while the overlay is active.
        ci.cancel();
    }
}
