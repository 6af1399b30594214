/*
 * Scales the volume of individual sounds by a per-sound multiplier from DropHiderConfig. The play
 * and update injections store the sound being handled in a field when they start and clear it when
 * they return. The volume calculation called in between then knows which sound it is serving. A
 * volume call made outside those windows sees null and keeps its vanilla result.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1140.class)
public abstract class SoundEngineMixin {
    /**
     * Non-null only between the head and return of the play or update method. While it is null,
     * multimod$applyVolume returns without changing anything.
     */
    @Unique private class_1113 multimod$current;

    // Remember which sound is being played or updated so its volume can be scaled below.
    @Inject(method = "method_4854", at = @At("HEAD"))
    private void multimod$playStart(class_1113 sound, CallbackInfoReturnable<?> cir) {
        this.multimod$current = sound;
    }

    @Inject(method = "method_4854", at = @At("RETURN"))
    private void multimod$playEnd(class_1113 sound, CallbackInfoReturnable<?> cir) {
        this.multimod$current = null;
    }

    @Inject(method = "method_4853(Lnet/minecraft/class_1113;)F", at = @At("HEAD"))
    private void multimod$updateStart(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        this.multimod$current = sound;
    }

    @Inject(method = "method_4853(Lnet/minecraft/class_1113;)F", at = @At("RETURN"))
    private void multimod$updateEnd(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        this.multimod$current = null;
    }

    @Inject(method = "method_43222(FLnet/minecraft/class_3419;)F", at = @At("RETURN"), cancellable = true)
    private void multimod$applyVolume(float volume, class_3419 source, CallbackInfoReturnable<Float> cir) {
        class_1113 sound = this.multimod$current;
        if (sound == null) return;
        float mult = DropHiderConfig.soundMultiplier(sound.method_4775());
        // A multiplier of exactly 1 keeps the vanilla result. Any other multiplier scales the
        // result and clamps it to 0 to 2, so 3 times 0.8 gives 2.4, which is returned as 2.
        if (mult != 1f) {
            cir.setReturnValue(Math.max(0f, Math.min(2f, cir.getReturnValue() * mult)));
        }
    }
}
