/*
 * After class_1007 fills a render state from an entity, the state is flagged as the local player's
 * F5 view or not. When f5Mannequin is on, four of that player's fields are set to zero.
 * F5OffhandStillMixin and F5SmallItemMixin later read the flag set here through SelfState.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.f5.SelfState;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class F5MannequinMixin {

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V",
            at = @At("TAIL"))
    private void multimod$f5(class_11890 entity, class_10055 state, float partial, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // Self requires the mod to be on, the entity to be the local player, and method_31034 to
        // be false on the value from field_1690.method_31044().
        boolean self = DropHiderConfig.modEnabled
                && entity == mc.field_1724
                && !mc.field_1690.method_31044().method_31034();
        ((SelfState) state).multimod$setSelfF5(self);

        if (self && DropHiderConfig.f5Mannequin) {
            state.field_53450 = 0f;
            state.field_53451 = 0f;
            state.field_63604 = 0f;
            state.field_53328 = 0f;
        }
    }
}
