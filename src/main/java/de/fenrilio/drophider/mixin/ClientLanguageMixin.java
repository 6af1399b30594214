/*
 * Lets I18n.override replace the result of method_4679 for a key. A non-null override becomes the
 * return value before the original lookup runs; null leaves the lookup and its fallback argument
 * untouched.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.I18n;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Überschreibt einzelne Texte aus der eigenen Übersetzung.
 */
@Mixin(net.minecraft.class_1078.class)
public class ClientLanguageMixin {

    @Inject(method = "method_4679", at = @At("HEAD"), cancellable = true)
    private void multimod$override(String key, String fallback,
                                   CallbackInfoReturnable<String> cir) {
        String s = I18n.override(key);
        if (s != null) cir.setReturnValue(s);
    }
}
