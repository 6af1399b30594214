/*
 * After method_2385 draws a slot, adds DropLock's frame when DropLock.marked accepts that slot.
 */
package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Inventar: Rahmen um als Drop-Slot markierte Slots. */
@Mixin(net.minecraft.class_465.class)
public abstract class DropSlotMixin {

    @Inject(method = "method_2385", at = @At("TAIL"))
    private void multimod$dropSlotFrame(final net.minecraft.class_332 g, final net.minecraft.class_1735 slot, final int mouseX,
                                        final int mouseY, final CallbackInfo ci) {
        if (de.fenrilio.drophider.guard.DropLock.marked(slot)) {
            // The frame uses the slot's own coordinates without the field_2776 and field_2800
            // offsets that the container overlays add.
            de.fenrilio.drophider.guard.DropLock.paintFrame(g, slot.field_7873, slot.field_7872);
        }
    }
}
