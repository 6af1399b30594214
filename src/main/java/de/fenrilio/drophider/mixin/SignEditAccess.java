package de.fenrilio.drophider.mixin;

import net.minecraft.class_7743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read the live edit buffer out of the sign edit screen (the message lines). */
@Mixin(class_7743.class)
public interface SignEditAccess {

    /**
     * Returns the array itself, so writes to it change the edit buffer.
     */
    @Accessor("field_40425")
    String[] multimod$messages();
}
