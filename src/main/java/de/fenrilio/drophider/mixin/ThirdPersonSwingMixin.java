/*
 * Forces the local player's swing progress to 0 when the stack in the swinging hand has its
 * vanilla animation turned off. Every other living entity keeps its normal swing.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.anim.ItemAnimations;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class ThirdPersonSwingMixin {
    // Suppress the local player's swing progress for items whose vanilla animation is turned off.
    @Inject(method = "method_6055", at = @At("HEAD"), cancellable = true)
    private void multimod$noSwing(float partialTicks, CallbackInfoReturnable<Float> cir) {
        class_746 p = class_310.method_1551().field_1724;
        // Only the local player continues. When there is no player, this never equals null, so the
        // method also returns here.
        if ((Object) this != p || p == null) return;
        class_1799 stack = p.field_6266 == class_1268.field_5810 ? p.method_6079() : p.method_6047();
        // Setting a return value at head cancels the vanilla swing calculation.
        if (ItemAnimations.vanillaOff(stack)) cir.setReturnValue(0f);
    }
}
