/*
 * Exposes a private method of class_759 so other code can call it with a pose stack, collector,
 * packed light and arm.
 */
package de.fenrilio.drophider.mixin;

import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_759.class)
public interface ItemInHandRendererInvoker {

    /**
     * Mixin generates the body; this parameter list must match the target method or the invoker
     * fails to apply.
     */
    @Invoker("method_3216")
    void multimod$renderMapHand(class_4587 poseStack, class_11659 collector,
                                int packedLight, class_1306 arm);
}
