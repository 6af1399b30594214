/*
 * Every construction of class_1007 ends by adding one EmoteProps layer, built around the new
 * renderer, through the LivingRendererInvoker accessor, so each such renderer carries that layer
 * from creation.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.emote.EmoteProps;

import net.minecraft.class_1007;
import net.minecraft.class_3883;
import net.minecraft.class_5617;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class EmotePropsMixin {

    @Inject(method = "<init>", at = @At("TAIL"))
    private void multimod$props(class_5617.class_5618 ctx, boolean slim, CallbackInfo ci) {

        ((LivingRendererInvoker) this).multimod$addLayer(
                new EmoteProps((class_3883) (class_1007) (Object) this));
    }
}
