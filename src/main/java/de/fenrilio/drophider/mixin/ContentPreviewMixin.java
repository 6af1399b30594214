package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.preview.ContentPreview;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hängt sich an getTooltipImage: die eigene Inhaltsvorschau greift nur als
 * Rückfall, was Vanilla schon liefert, hat Vorrang.
 */
@Mixin(net.minecraft.class_1799.class)
public abstract class ContentPreviewMixin {

    @Inject(method = "method_32347", at = @At("RETURN"), cancellable = true)
    private void multimod$preview(CallbackInfoReturnable<Optional<net.minecraft.class_5632>> cir) {
        // A present result wins. The own preview only fills an empty one, and an empty own result
        // leaves the empty Optional.
        if (cir.getReturnValue().isPresent()) return;
        var own = ContentPreview.of((net.minecraft.class_1799) (Object) this);
        if (own.isPresent()) cir.setReturnValue(own);
    }
}
