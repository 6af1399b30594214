/*
 * Shifts and scales the hotbar by wrapping the hooked render method in a push and pop on the 2D
 * pose stack. The HEAD hook always pushes and the RETURN hook always pops, so the stack stays
 * balanced whatever the config says.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Move and scale the hotbar via the matrix stack. Scaling is anchored at the
 * bottom center of the screen.
 */
@Mixin(class_329.class)
public abstract class HotbarMoveMixin {

    @Inject(method = "method_55805", at = @At("HEAD"))
    private void multimod$push(class_332 g, class_9779 delta, CallbackInfo ci) {
        Matrix3x2fStack pose = g.method_51448();
        // Pushed before the enabled check so the unconditional pop at RETURN always has a matching
        // entry.
        pose.pushMatrix();
        if (!DropHiderConfig.modEnabled) {
            return;
        }
        float s = DropHiderConfig.hotbarScale;
        int w = g.method_51421();
        int h = g.method_51443();
        // Applied first, so the offset is in unscaled screen pixels and is not shrunk by the scale
        // below.
        pose.translate(DropHiderConfig.hotbarOffX, DropHiderConfig.hotbarOffY);
        if (s != 1.0f) {
            // Scales about the bottom centre: move it to the origin, scale, move back. With width
            // 400, height 300 and scale 0.5, (200,300) stays put and (100,300) maps to (150,300).
            pose.translate(w / 2.0f, h);
            pose.scale(s, s);
            pose.translate(-w / 2.0f, -h);
        }
    }

    @Inject(method = "method_55805", at = @At("RETURN"))
    private void multimod$pop(class_332 g, class_9779 delta, CallbackInfo ci) {
        g.method_51448().popMatrix();
    }
}
