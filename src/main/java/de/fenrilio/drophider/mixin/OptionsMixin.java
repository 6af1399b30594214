/*
 * Forces the cloud render mode getter to return a fixed mode while both the drop-hider module and
 * cloud hiding are on.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_315;
import net.minecraft.class_4063;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the cloud render mode while cloud hiding is enabled.
 */
@Mixin(class_315.class)
public abstract class OptionsMixin {

    @Inject(method = "method_1632", at = @At("HEAD"), cancellable = true)
    private void drophider$noClouds(CallbackInfoReturnable<class_4063> cir) {
        // Both flags must hold; otherwise the getter runs normally and returns its usual value.
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) && DropHiderConfig.hideClouds) {
            // Setting the return value at HEAD skips the original body, so the stored option is
            // never changed, only what callers read.
            cir.setReturnValue(class_4063.field_18162);
        }
    }
}
