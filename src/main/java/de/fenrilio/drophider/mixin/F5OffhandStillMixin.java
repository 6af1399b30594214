/*
 * After class_591's method_62110 poses the model, the arm opposite field_55303 is pinned to a
 * fixed rotation. This applies only to states flagged as the local player's F5 view, and only
 * while f5OffhandStill and the mod are on.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.f5.SelfState;

import net.minecraft.class_10055;
import net.minecraft.class_1306;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class F5OffhandStillMixin {

    @Inject(method = "method_62110(Lnet/minecraft/class_10055;)V", at = @At("TAIL"))
    private void multimod$offhandStill(class_10055 state, CallbackInfo ci) {
        if (!DropHiderConfig.f5OffhandStill || !DropHiderConfig.modEnabled) return;
        if (!((SelfState) state).multimod$selfF5()) return;

        class_572<?> model = (class_572<?>) (Object) this;
        // The arm is the one opposite field_55303: field_6183 there picks field_27433, and any
        // other value picks field_3401.
        class_630 arm = state.field_55303 == class_1306.field_6183 ? model.field_27433 : model.field_3401;
        // The base is about -0.314 (π/10 negated); when field_53410 is set, 0.4 is added, giving
        // about 0.086.
        arm.field_3654 = -0.31415927f + (state.field_53410 ? 0.4f : 0f);
        arm.field_3675 = 0f;
        arm.field_3674 = 0f;
    }
}
