/*
 * At the end of class_1007's method_4212, the render state and matrix stack are passed to
 * EmotePlayer.applyRoot, so the emote can transform the whole model after the renderer's own
 * setup.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.emote.EmotePlayer;
import de.fenrilio.drophider.emote.EmoteState;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class EmoteRootMixin {

    @Inject(method = "method_4212(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;FF)V",
            at = @At("TAIL"))
    private void multimod$root(class_10055 state, class_4587 matrices, float bodyRot, float scale, CallbackInfo ci) {

        // The cast relies on class_10055 implementing EmoteState, which EmoteStateMixin adds to
        // that class.
        EmotePlayer.applyRoot((EmoteState) state, matrices);
    }
}
