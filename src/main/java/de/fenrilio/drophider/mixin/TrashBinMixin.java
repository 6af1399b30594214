/*
 * Replaces the container screen's background drawing with TrashBin.render whenever TrashBin
 * reports the screen as active. Otherwise the vanilla background runs.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.opsucht.TrashBin;

import net.minecraft.class_332;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_476.class)
public abstract class TrashBinMixin {
    @Inject(method = "method_2389", at = @At("HEAD"), cancellable = true)
    private void multimod$trashBg(class_332 g, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        class_476 self = (class_476) (Object) this;
        if (!TrashBin.isActive(self)) return;
        TrashBin.render(self, g, mouseX, mouseY);
        // Cancelling at head stops the vanilla background from drawing under the custom one.
        ci.cancel();
    }
}
