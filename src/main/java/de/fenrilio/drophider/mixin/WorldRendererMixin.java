/*
 * Runs when the world render method returns. On every frame it reads the current camera from the
 * client's game renderer and passes it first to the chest highlight boxes and then to the
 * empty-container markers, so both draw after the world, in that order.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.chesttracker.ChestHighlightRenderer;
import de.fenrilio.drophider.chesttracker.EmptyContainerMarkers;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the chest-search boxes and the empty-container outlines once the world is drawn
 * ({@link class_761#method_22710}, render). Both build their pose from the game renderer's camera.
 */
@Mixin(class_761.class)
public abstract class WorldRendererMixin {

    @Inject(method = "method_22710", at = @At("RETURN"))
    private void drophider$renderChestBoxes(CallbackInfo ci) {
        // The camera is fetched anew on each call instead of being kept, so it always matches the
        // frame just drawn.
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        ChestHighlightRenderer.renderBoxes(camera);
        EmptyContainerMarkers.render(camera);
    }
}
