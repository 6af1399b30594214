/*
 * Empties the rain and snow collections of the weather state before the renderer uses them. Each
 * is controlled by its own config flag and only while the drop hider module is active.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_12077;
import net.minecraft.class_243;
import net.minecraft.class_4597;
import net.minecraft.class_9976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears hidden rain and snow from the weather state in {@link class_9976#method_62320} before rendering.
 */
@Mixin(class_9976.class)
public abstract class WeatherEffectRendererMixin {

    @Inject(
        method = "method_62320",
        at = @At("HEAD"))
    private void drophider$filterPrecipitation(
        class_4597 buffer,
        class_243 cameraPos,
        class_12077 state,
        CallbackInfo ci) {
        // field_63101 is cleared for hideRain and field_63102 for hideSnow. Each check also
        // requires the DROP_HIDER module to be active.
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) && DropHiderConfig.hideRain) state.field_63101.clear();
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) && DropHiderConfig.hideSnow) state.field_63102.clear();
    }
}
