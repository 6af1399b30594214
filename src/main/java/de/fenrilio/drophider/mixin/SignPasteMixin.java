package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.gui.SignGenScreen;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_7743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the sign generator handle key presses on the sign edit screen before
 * vanilla does.
 */
@Mixin(class_7743.class)
public abstract class SignPasteMixin {

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void multimod$paste(class_11908 event, CallbackInfoReturnable<Boolean> cir) {
        // A true result marks the key handled, so vanilla never sees it.
        if (SignGenScreen.onSignKey((class_7743) (Object) this, event)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Eats a character the sign generator asked to swallow, so it does not
     * reach the text field.
     */
    @Inject(method = "method_25400", at = @At("HEAD"), cancellable = true)
    private void multimod$swallow(class_11905 event, CallbackInfoReturnable<Boolean> cir) {
        // Checked on every typed character; a true result stops it before the text field.
        if (SignGenScreen.swallowChar()) {
            cir.setReturnValue(true);
        }
    }
}
