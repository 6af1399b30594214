/*
 * At the end of method_17087, the two arm poses are recorded and then any emote on the state is
 * applied through EmotePlayer.apply. Through EmoteArms, the model exposes whether an emote took
 * effect and the recorded arm poses, and EmoteHandMixin reads both when it draws a single arm.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.emote.EmoteArms;
import de.fenrilio.drophider.emote.EmotePlayer;
import de.fenrilio.drophider.emote.EmoteState;

import net.minecraft.class_10034;
import net.minecraft.class_1306;
import net.minecraft.class_5603;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class EmoteModelMixin implements EmoteArms {

    /**
     * True only when the state is an EmoteState and EmotePlayer.apply returned true; it is
     * recomputed on every call.
     */
    @Unique private boolean multimod$emoting;
    @Unique private class_5603 multimod$right;
    @Unique private class_5603 multimod$left;

    @Inject(method = "method_17087(Lnet/minecraft/class_10034;)V",
            at = @At("TAIL"))
    private void multimod$emote(class_10034 state, CallbackInfo ci) {

        class_572<?> m = (class_572<?>) (Object) this;
        // The copies are taken before EmotePlayer.apply runs, so they hold the pose without the
        // emote.
        multimod$right = m.field_3401.method_32084();
        multimod$left = m.field_27433.method_32084();
        multimod$emoting = state instanceof EmoteState es && EmotePlayer.apply(m, es);
    }

    @Override
    public boolean multimod$emoting() { return multimod$emoting; }

    @Override
    public class_5603 multimod$vanillaArm(class_1306 arm) {
        // field_6183 maps to the right copy and any other arm value to the left one; both are null
        // until method_17087 has run once.
        return arm == class_1306.field_6183 ? multimod$right : multimod$left;
    }
}
