/*
 * Stops particles of hidden types before they are created, by hooking both add overloads and
 * asking DropHiderConfig whether the particle's type should be hidden.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_2394;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Filters particles by type at HEAD of both add overloads.
 */
@Mixin(class_702.class)
public abstract class ParticleEngineMixin {

    /**
     * One handler serves both overloads because they share this parameter list; a target whose
     * signature differed would fail to apply.
     */
    @Inject(method = {"method_3056", "method_3055"}, at = @At("HEAD"), cancellable = true)
    private void drophider$filterParticles(class_2394 options, double x, double y, double z,
                                           double dx, double dy, double dz,
                                           CallbackInfoReturnable<class_703> cir) {
        // Only the type from the options is checked, so position and velocity never matter.
        if (DropHiderConfig.shouldHideParticle(options.method_10295())) {
            // Returning null at HEAD skips creation entirely, so callers receive null instead of a
            // particle.
            cir.setReturnValue(null);
        }
    }
}
