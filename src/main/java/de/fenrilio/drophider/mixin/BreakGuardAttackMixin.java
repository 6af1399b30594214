/*
 * Blocks the local player's attack and block-breaking input while BreakGuard.blocksAttack reports
 * true for field_1724. method_1536 is forced to return false. For left-click calls, method_1590 is
 * cancelled after method_2925 is called on field_1761.
 */
package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_310.class)
public abstract class BreakGuardAttackMixin {

    @Shadow public net.minecraft.class_746 field_1724;
    @Shadow public net.minecraft.class_636 field_1761;

    /** Angriff per Linksklick. */
    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void multimod$guardAttack(CallbackInfoReturnable<Boolean> cir) {
        // Without a player there is nothing to check, so the original method runs.
        if (field_1724 == null) return;
        if (de.fenrilio.drophider.breakguard.BreakGuard.blocksAttack(field_1724)) {
            // Setting the return value at HEAD ends method_1536 before its body runs.
            cir.setReturnValue(false);
        }
    }

    /** Blockabbau bei gehaltener linker Taste. */
    @Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
    private void multimod$guardBreaking(boolean leftClick, CallbackInfo ci) {
        // Calls with leftClick false pass through untouched, and field_1761 must exist because
        // method_2925 is called on it.
        if (!leftClick || field_1724 == null || field_1761 == null) return;
        if (de.fenrilio.drophider.breakguard.BreakGuard.blocksAttack(field_1724)) {
            // einen bereits laufenden Abbau abbrechen, nicht nur den
            // neuen verhindern
            field_1761.method_2925();
            ci.cancel();
        }
    }
}
