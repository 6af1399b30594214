/*
 * While an emote is playing, method_72859 draws a single arm with the arm pose recorded before the
 * emote, and the emote's pose is put back afterwards. The HEAD hook copies the chosen arm part
 * into multimod$saved and applies the multimod$vanillaArm pose from the EmoteArms accessors. It
 * keeps the emote's field_3657, field_3656 and field_3655 values. The TAIL hook restores the copy,
 * and the two fields carry that state from one hook to the other within a call.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.emote.EmoteArms;

import net.minecraft.class_10055;
import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_5603;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class EmoteHandMixin {

    /**
     * Copy of the arm part taken at HEAD; it is read only while multimod$part is non-null.
     */
    @Unique private class_5603 multimod$saved;
    /**
     * The part whose pose was swapped; null tells the TAIL hook there is nothing to restore.
     */
    @Unique private class_630 multimod$part;

    @Inject(method = "method_72859(Lnet/minecraft/class_10055;Lnet/minecraft/class_1306;Lnet/minecraft/class_4587;)V",
            at = @At("HEAD"))
    private void multimod$vanillaHand(class_10055 state, class_1306 arm, class_4587 matrices, CallbackInfo ci) {
        EmoteArms ea = (EmoteArms) this;

        // Cleared first so that an early return never leaves a part from an earlier call for the
        // TAIL hook to restore.
        multimod$part = null;
        if (!ea.multimod$emoting() || ea.multimod$vanillaArm(arm) == null) return;
        class_591 m = (class_591) (Object) this;
        // field_6183 selects field_3401, and every other arm value selects field_27433.
        class_630 p = arm == class_1306.field_6183 ? m.field_3401 : m.field_27433;
        multimod$saved = p.method_32084();
        multimod$part = p;

        // vanilla arm pose, but keep the emote's pivot
        p.method_32085(ea.multimod$vanillaArm(arm));
        // These three values are read from the copy taken before method_32085 overwrote the part.
        p.field_3657 = multimod$saved.comp_2997();
        p.field_3656 = multimod$saved.comp_2998();
        p.field_3655 = multimod$saved.comp_2999();
    }

    @Inject(method = "method_72859(Lnet/minecraft/class_10055;Lnet/minecraft/class_1306;Lnet/minecraft/class_4587;)V",
            at = @At("TAIL"))
    private void multimod$restore(class_10055 state, class_1306 arm, class_4587 matrices, CallbackInfo ci) {

        // Writing the copy back undoes the pose swap and the pivot values set at HEAD.
        if (multimod$part != null) multimod$part.method_32085(multimod$saved);
        multimod$part = null;
    }
}
