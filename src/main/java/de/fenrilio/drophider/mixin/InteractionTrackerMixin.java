/*
 * Passes the block hit of each right-click on a block to InteractionTracker before the game mode's
 * own handling runs.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.chesttracker.InteractionTracker;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public abstract class InteractionTrackerMixin {

    /**
     * HEAD and not cancellable: the tracker only observes, so the click still proceeds and its
     * return value is left untouched.
     */
    @Inject(method = "method_2896", at = @At("HEAD"))
    private void drophider$trackInteraction(
            class_746 player, class_1268 hand, class_3965 hitResult,
            CallbackInfoReturnable<class_1269> cir) {
        InteractionTracker.onRightClickBlock(hitResult);
    }
}
