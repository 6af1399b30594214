/*
 * Three overlay draw methods are each cancelled at their start, but only while the DROP_HIDER
 * module is active and that overlay's own switch (hideFireOverlay, hideWaterOverlay or
 * hideWallOverlay) is on; otherwise the overlay draws as usual. The config is read on every call,
 * so a switch takes effect on the next frame.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fire, underwater and in-wall overlays follow their EffectsTab switches, with the same module
 * gate as the pumpkin and powder-snow overlays in GuiMixin.
 */
@Mixin(class_4603.class)
public abstract class OverlayMixin {

    /**
     * The handlers are static because Mixin requires an injector to match a static target method.
     */
    @Inject(method = "method_23070", at = @At("HEAD"), cancellable = true)
    private static void drophider$hideFire(CallbackInfo ci) {
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) && DropHiderConfig.hideFireOverlay) ci.cancel();
    }

    @Inject(method = "method_23068", at = @At("HEAD"), cancellable = true)
    private static void drophider$hideWater(CallbackInfo ci) {
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) && DropHiderConfig.hideWaterOverlay) ci.cancel();
    }

    @Inject(method = "method_23069", at = @At("HEAD"), cancellable = true)
    private static void drophider$hideWall(CallbackInfo ci) {
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER) && DropHiderConfig.hideWallOverlay) ci.cancel();
    }
}
