/*
 * Cancels two particle methods of class_638 whenever the DROP_HIDER module is active and
 * hideBreakParticles is set. method_31595 receives a block position and state, and method_74254 a
 * position and side. Both hooks check the same two conditions, so one switch covers both.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Verhindert im ClientLevel das Rendern von Block-Break-Partikeln.
 */
@Mixin(net.minecraft.class_638.class)
public abstract class ClientLevelMixin {

    @Inject(
            method = "method_31595",
            at = @At("HEAD"),
            cancellable = true
    )
    private void drophider$hideBreakParticles(net.minecraft.class_2338 pos,
                                              net.minecraft.class_2680 state, CallbackInfo ci) {
        // Both conditions must hold; with either one off, method_31595 runs normally.
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER)
                && DropHiderConfig.hideBreakParticles) {
            ci.cancel();
        }
    }

    @Inject(
            method = "method_74254",
            at = @At("HEAD"),
            cancellable = true
    )
    private void drophider$hideBreakingParticles(net.minecraft.class_2338 pos,
                                                 net.minecraft.class_2350 side, CallbackInfo ci) {
        // Same check as above, for method_74254 calls, which pass a side instead of a block state.
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER)
                && DropHiderConfig.hideBreakParticles) {
            ci.cancel();
        }
    }
}
