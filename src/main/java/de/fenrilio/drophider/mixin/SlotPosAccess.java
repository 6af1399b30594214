package de.fenrilio.drophider.mixin;

import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to the slot position, used to move slots temporarily. */
@Mixin(class_1735.class)
public interface SlotPosAccess {

    @Mutable @Accessor("field_7873")
    void multimod$setX(int x);

    @Mutable @Accessor("field_7872")
    void multimod$setY(int y);
}
