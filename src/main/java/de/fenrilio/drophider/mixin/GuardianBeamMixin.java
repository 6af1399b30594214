/*
 * While GuardianDesign.on() is true, each vertex that class_907's method_23173 emits is replaced
 * with one whose colour cycles through hues. The original is then cancelled, so the given r, g and
 * b are ignored.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.guardian.GuardianDesign;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_907;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_907.class)
public abstract class GuardianBeamMixin {

    @Inject(method = "method_23173", at = @At("HEAD"), cancellable = true)
    private static void multimod$rainbow(class_4588 c, class_4587.class_4665 pose, float x, float y, float z, int r, int g, int b, float u, float v, CallbackInfo ci) {
        if (!GuardianDesign.on()) return;

        // The hue mixes the vertex's v coordinate with a 2400 ms clock; for example, v = 1 at 1200
        // ms gives (0.08 + 0.5) % 1 = 0.58.
        float hue = (v * 0.08f + (System.currentTimeMillis() % 2400L) / 2400f) % 1f;
        // Java's % keeps the sign of its left operand, so a negative v can give a negative hue;
        // adding 1 brings it back into the 0 to 1 range.
        if (hue < 0f) hue += 1f;
        int rgb = class_3532.method_15369(hue, 0.7f, 1f);

        // The packed colour is split into its three bytes, alpha is fixed at 255, and light is
        // fixed at 0xF000F0.
        c.method_56824(pose, x, y, z).method_1336((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 255)
                .method_22913(u, v).method_22922(class_4608.field_21444).method_60803(0xF000F0).method_60831(pose, 0f, 1f, 0f);
        ci.cancel();
    }
}
