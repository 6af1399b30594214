/*
 * At its start, class_757's method_3198 is cancelled whenever the drop hider module is active and
 * hideDamage is on; otherwise it runs unchanged.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void drophider$noHurtCam(CallbackInfo ci) {
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) && DropHiderConfig.hideDamage) ci.cancel();
    }
}
