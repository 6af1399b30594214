/*
 * Lets TresorOverlay change the layout of handled screens. After init it may return four values,
 * which are written into the shadowed fields before it repositions the screen. While it is active,
 * label drawing is cancelled.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.opsucht.TresorOverlay;

import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class TresorScreenMixin {
    /**
     * Filled from d[0] to d[3] in this order by multimod$tresorInit.
     */
    @Shadow protected int field_2792;
    @Shadow protected int field_2779;
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void multimod$tresorInit(CallbackInfo ci) {
        int[] d = TresorOverlay.onInit((class_465) (Object) this);
        // A null array means TresorOverlay leaves this screen's layout as it is.
        if (d == null) return;
        this.field_2792 = d[0]; this.field_2779 = d[1]; this.field_2776 = d[2]; this.field_2800 = d[3];
        // Runs after all four fields are written, so the reposition reads the new values.
        TresorOverlay.reposition((class_465) (Object) this);
    }

    @Inject(method = "method_2388", at = @At("HEAD"), cancellable = true)
    private void multimod$tresorLabels(class_332 g, int mouseX, int mouseY, CallbackInfo ci) {
        if (TresorOverlay.isActive((class_465) (Object) this)) ci.cancel();
    }
}
