/*
 * Draws item markers and the content-preview overlay on each hotbar item, using the same helpers
 * as the inventory slots so both rows look alike.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.look.ItemMarkers;
import de.fenrilio.drophider.preview.ContentPreview;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Labels on the hotbar row, matching the inventory-slot markers. */
@Mixin(class_329.class)
public abstract class HotbarMarkerMixin {

    /**
     * Injected at TAIL so the labels are drawn on top of the item the hooked method has just
     * rendered, at the same x and y.
     */
    @Inject(method = "method_1762", at = @At("TAIL"))
    private void multimod$markers(class_332 g, int x, int y,
                                  class_9779 delta,
                                  class_1657 player,
                                  class_1799 stack, int seed, CallbackInfo ci) {
        // Empty stacks get nothing drawn, so empty hotbar slots stay blank.
        if (!stack.method_7960()) {
            ItemMarkers.markers(g, stack, x, y);
            ContentPreview.slotOverlay(g, stack, x, y);
        }
    }
}
