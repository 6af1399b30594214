/*
 * Runs three checks in order at the start of the player's drop method and returns false on the
 * first one that blocks, which skips the original drop. The all flag is ignored, so dropping one
 * item and dropping the whole stack are treated alike.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.guard.DropLock;
import de.fenrilio.drophider.guard.SlotLock;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks dropping the held item with the drop key when its slot is locked or
 * the item is guarded.
 */
@Mixin(class_746.class)
public abstract class SlotLockDropMixin {

    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true)
    private void multimod$lockedDrop(boolean all, CallbackInfoReturnable<Boolean> cir) {
        class_746 self = (class_746) (Object) this;
        if (SlotLock.blocksDrop(self)) {
            cir.setReturnValue(false);
            return;
        }
        // Asks DropLock about a slot index taken from the player inventory; if it is locked, the
        // notice is shown and the drop is refused.
        if (DropLock.slotLocked(self.method_31548().method_67532())) {
            DropLock.slotNotice();
            cir.setReturnValue(false);
            return;
        }
        // This check looks at the stack itself rather than its slot, so a guarded item is kept
        // whichever slot holds it.
        if (BreakGuard.dropBlocked(self.method_6047())) {
            BreakGuard.notice(self.method_6047(), I18n.t("Wegwerfen gesperrt"));
            cir.setReturnValue(false);
        }
    }
}
