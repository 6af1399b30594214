/*
 * Suppresses the default label drawing of handled screens while the trash bin view is active, to
 * match the background replacement in TrashBinMixin.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.opsucht.TrashBin;

import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class TrashLabelsMixin {
    @Inject(method = "method_2388", at = @At("HEAD"), cancellable = true)
    private void multimod$trashLabels(class_332 g, int mouseX, int mouseY, CallbackInfo ci) {
        // Only class_476 instances are checked with TrashBin. Other screens keep their labels.
        if ((Object) this instanceof class_476 cs && TrashBin.isActive(cs)) ci.cancel();
    }
}
