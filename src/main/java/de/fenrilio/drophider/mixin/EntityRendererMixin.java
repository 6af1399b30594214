/*
 * At the start of class_897's method_3933, the result is forced to false for entities that
 * PetHider.hide selects. It is also forced to false for airborne class_1542 entities when the drop
 * hider module and hideDrops are both on. Any other entity falls through to the normal check.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.opsucht.PetHider;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_4604;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_897.class)
public abstract class EntityRendererMixin {

    @Inject(method = "method_3933", at = @At("HEAD"), cancellable = true)
    private void drophider$hideAirborneItems(class_1297 entity, class_4604 frustum, double camX, double camY, double camZ,
                                             CallbackInfoReturnable<Boolean> cir) {
        // PetHider runs before the config check, so it applies whatever the drop hider settings
        // are.
        if (PetHider.hide(entity)) { cir.setReturnValue(false); return; }
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) || !DropHiderConfig.hideDrops) return;

        // Only items off the ground and outside both method_5799 and method_5771 are hidden; an
        // item resting on a block still renders.
        if (entity instanceof class_1542 && !entity.method_24828() && !entity.method_5799() && !entity.method_5771()) {
            cir.setReturnValue(false);
        }
    }
}
