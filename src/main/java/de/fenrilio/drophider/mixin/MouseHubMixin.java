/*
 * Hooks the start of the raw mouse-button handler and passes each button event to
 * EnderChestHub.onRawButton. When that returns true, the rest of the handler is cancelled, so
 * nothing further sees that press or release.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.enderchest.EnderChestHub;

import net.minecraft.class_11910;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Raw mouse buttons reach the ender-chest hub before the screen; a press or release the hub
 * takes never reaches the vanilla slots.
 */
@Mixin(class_312.class)
public abstract class MouseHubMixin {

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void drophider$hubButton(long window, class_11910 input, int action, CallbackInfo ci) {
        if (EnderChestHub.onRawButton(input, action)) ci.cancel();
    }
}
