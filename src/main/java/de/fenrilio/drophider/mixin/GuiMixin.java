/*
 * Two class_329 methods are hooked. Every message passed to method_1758 is forwarded to
 * BuildHelper.onOverlayMessage first. method_31977 is cancelled for configured overlay textures
 * while the drop hider module is active.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.build.BuildHelper;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class GuiMixin {

    @Inject(method = "method_1758", at = @At("HEAD"))
    private void multimod$easyPlaceFail(class_2561 message, boolean tinted, CallbackInfo ci) {
        // This runs at HEAD without cancelling, so the message is still handled as usual.
        BuildHelper.onOverlayMessage(message);
    }

    @Inject(method = "method_31977", at = @At("HEAD"), cancellable = true)
    private void drophider$hideTextureOverlays(class_332 context, class_2960 texture, float alpha, CallbackInfo ci) {
        // Any texture whose path contains powder_snow counts as the powder snow overlay; every
        // other texture reaching this method falls under hidePumpkinOverlay.
        boolean powderSnow = texture.method_12832().contains("powder_snow");
        if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.DROP_HIDER)
                && (powderSnow ? DropHiderConfig.hidePowderSnowOverlay : DropHiderConfig.hidePumpkinOverlay)) ci.cancel();
    }
}
