/*
 * Just before class_989's method_4192 calls method_65604, the item is scaled to a quarter of its
 * size. This happens only for the arm equal to the state's field_55303, only on states flagged as
 * the local player's F5 view, and only while f5SmallItem is on.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.f5.SelfState;

import net.minecraft.class_10426;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_989.class)
public abstract class F5SmallItemMixin {

    /**
     * The same factor is applied on all three axes, so 0.25 shrinks the item evenly to a quarter.
     */
    private static final float MIN_SCALE = 0.25f;

    @Inject(method = "method_4192",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"))
    private void multimod$small(class_10426 playerState, class_10444 item, class_1799 stack, class_1306 arm,
                                class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {

        if (!DropHiderConfig.f5SmallItem || arm != playerState.field_55303 || !((SelfState) playerState).multimod$selfF5()) return;
        // Scaling at this point, right before the method_65604 call, affects that item draw.
        matrices.method_22905(MIN_SCALE, MIN_SCALE, MIN_SCALE);
    }
}
