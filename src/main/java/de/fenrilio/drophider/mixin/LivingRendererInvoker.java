package de.fenrilio.drophider.mixin;

import net.minecraft.class_3887;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Adds render layers to a living entity renderer. */
@Mixin(class_922.class)
public interface LivingRendererInvoker {

    /**
     * The layer type must match the target's parameter.
     */
    @Invoker("method_4046")
    boolean multimod$addLayer(class_3887<?, ?> layer);
}
