/*
 * The one-shot HandTransform.current offset and scale are applied around class_10444's
 * method_65604 call. The HEAD hook takes the transform and pushes the matrix stack, then moves and
 * scales it, mirroring x for the left side. The RETURN hook pops only if HEAD pushed, which keeps
 * pushes and pops paired.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.hand.HandTransform;

import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10444.class)
public abstract class HandItemStateMixin {

    /**
     * Records whether this call pushed, so the RETURN hook pops exactly once.
     */
    @Unique private boolean multimod$pushed;

    @Inject(method = "method_65604", at = @At("HEAD"))
    private void multimod$before(class_4587 matrices, class_11659 queue, int light,
                                 int overlay, int outline, CallbackInfo ci) {

        HandTransform.Transform t = HandTransform.current;
        multimod$pushed = false;
        if (t == null) return;
        // Cleared on use, so the transform applies to one draw only and not to later item draws.
        HandTransform.current = null;

        matrices.method_22903();
        // When currentRight is false, x is negated; for example, x = 0.1 moves by -0.1 on the left
        // side.
        matrices.method_46416(HandTransform.currentRight ? t.x : -t.x, t.y, t.z);
        matrices.method_22905(t.scale, t.scale, t.scale);
        multimod$pushed = true;
    }

    @Inject(method = "method_65604", at = @At("RETURN"))
    private void multimod$after(class_4587 matrices, class_11659 queue, int light,
                                int overlay, int outline, CallbackInfo ci) {

        if (multimod$pushed) {
            multimod$pushed = false;
            matrices.method_22909();
        }
    }
}
