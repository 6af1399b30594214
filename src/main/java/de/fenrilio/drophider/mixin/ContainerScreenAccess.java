package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lässt Position und Größe des Container-Screens sowie den Slot unter der
 * Maus lesen; Position und Größe lassen sich auch setzen.
 */
@Mixin(net.minecraft.class_465.class)
public interface ContainerScreenAccess {

    @Accessor("field_2776")
    int multimod$leftPos();

    @Accessor("field_2800")
    int multimod$topPos();

    @Accessor("field_2787")
    net.minecraft.class_1735 multimod$hoveredSlot();

    @Accessor("field_2792")
    int multimod$imageWidth();

    @Accessor("field_2779")
    int multimod$imageHeight();

    /**
     * The setters write the same fields the getters read. A moved leftPos or topPos is used by
     * every hook that adds field_2776 or field_2800.
     */
    @Accessor("field_2776")
    void multimod$setLeftPos(int v);

    @Accessor("field_2800")
    void multimod$setTopPos(int v);

    @Accessor("field_2792")
    void multimod$setImageWidth(int v);

    @Accessor("field_2779")
    void multimod$setImageHeight(int v);
}
