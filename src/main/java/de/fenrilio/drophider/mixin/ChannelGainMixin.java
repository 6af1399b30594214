package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hebt die maximale Verstärkung der Quelle auf 2.0, sobald eine Lautstärke
 * über 1.0 gesetzt wird, damit OpenAL sie nicht bei 1.0 abschneidet.
 */
@Mixin(net.minecraft.class_4224.class)
public abstract class ChannelGainMixin {

    @Shadow @org.spongepowered.asm.mixin.Final private int field_18893;

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_19647", at = @At("HEAD"))
    private void multimod$maxGain(float volume, CallbackInfo ci) {
        // Volumes up to 1.0 leave the max gain alone, and nothing here lowers it again. Example:
        // 1.5 is no longer cut to 1.0, but 3.0 still stops at 2.0.
        if (volume > 1.0f) {
            org.lwjgl.openal.AL10.alSourcef(field_18893,
                    org.lwjgl.openal.AL10.AL_MAX_GAIN, 2.0f);
        }
    }
}
