/*
 * Draws DropLock's frame over hotbar slots that DropLock marks, after method_1762 has drawn the
 * slot. The seed argument is read as the slot index plus one, so only seeds 1 to 9 map to slots 0
 * to 8.
 */
package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hotbar: Rahmen um als Drop-Slot markierte Plätze. */
@Mixin(net.minecraft.class_329.class)
public abstract class DropSlotHotbarMixin {

    // seed ist in der Hotbar der Slotindex plus eins
    private static boolean multimod$isDropSlot(final int seed) {
        // For example, seed 3 checks slot 2, while seed 0 or 10 is out of range and never framed.
        return seed >= 1 && seed <= 9
                && de.fenrilio.drophider.guard.DropLock.slotMarked(seed - 1);
    }

    @Inject(method = "method_1762", at = @At("TAIL"))
    private void multimod$dropSlotFrame(final net.minecraft.class_332 g, final int x, final int y,
                                        final net.minecraft.class_9779 delta, final net.minecraft.class_1657 player,
                                        final net.minecraft.class_1799 stack, final int seed, final CallbackInfo ci) {
        if (multimod$isDropSlot(seed)) de.fenrilio.drophider.guard.DropLock.paintFrame(g, x, y);
    }
}
