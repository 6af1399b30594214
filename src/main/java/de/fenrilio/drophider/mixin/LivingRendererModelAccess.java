package de.fenrilio.drophider.mixin;

import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads and swaps the model of a living entity renderer. */
@Mixin(class_922.class)
public interface LivingRendererModelAccess {

    @Mutable @Accessor("field_4737")
    void multimod$setModel(class_583<?> model);

    @Accessor("field_4737")
    class_583<?> multimod$getModel();
}
