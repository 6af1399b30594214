/*
 * Empties the text field field_2821 and focuses it when slot 0 receives a stack whose item differs
 * from the one last seen there. The TAIL hook on method_7635 keeps the previous stack in
 * multimod$last and does the clearing. The HEAD hook on method_2403 cancels that method while
 * multimod$silent is set, so the mod's own clearing does not pass through it. The flag is true
 * only inside the try block.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Leert das Namensfeld des Ambosses, sobald ein anderer Gegenstand in den
 * ersten Slot gelegt wird, und setzt den Fokus darauf.
 */
@Mixin(net.minecraft.class_471.class)
public abstract class AnvilClearMixin {

    @Shadow private net.minecraft.class_342 field_2821;
    /** Unterdrückt die Namensänderung, während der Mod das Feld selbst
     *  leert. */
    @Unique private boolean multimod$silent;
    /** Zuletzt gesehener Stack im ersten Slot. */
    @Unique private net.minecraft.class_1799 multimod$last =
            net.minecraft.class_1799.field_8037;

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_7635", at = @At("TAIL"))
    private void multimod$clear(net.minecraft.class_1703 menu, int slot,
                                net.minecraft.class_1799 stack, CallbackInfo ci) {
        // Only slot 0 counts, and only with the field present and both switches on; in every other
        // case multimod$last is left as it was.
        if (slot != 0 || field_2821 == null
                || !DropHiderConfig.modEnabled
                || !DropHiderConfig.anvilEmptyName) return;
        net.minecraft.class_1799 prev = multimod$last;
        // The new stack becomes the reference before the checks below, so empty or same-item
        // stacks also update it for the next call.
        multimod$last = stack.method_7972();
        // Nothing is cleared when the slot turns empty, or when the previous non-empty stack
        // matches the new stack's method_7909 through method_31574. For example, swapping one
        // stack for another of the same item keeps the text.
        if (stack.method_7960()
                || (!prev.method_7960() && prev.method_31574(stack.method_7909()))) {
            return;
        }
        net.minecraft.class_471 self = (net.minecraft.class_471) (Object) this;
        // The flag is reset in finally, so an exception from method_1852 cannot leave method_2403
        // cancelled.
        multimod$silent = true;
        try {
            field_2821.method_1852("");
        } finally {
            multimod$silent = false;
        }
        // Focus goes to the field both on the screen level and on the field itself, after it has
        // been emptied.
        self.method_25395(field_2821);
        field_2821.method_25365(true);
    }

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_2403", at = @At("HEAD"), cancellable = true)
    private void multimod$silentClear(String text, CallbackInfo ci) {
        if (multimod$silent) ci.cancel();
    }
}
