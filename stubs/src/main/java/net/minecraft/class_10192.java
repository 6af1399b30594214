// Stand-in for Minecraft's net.minecraft.component.type.EquippableComponent (plain, see README).
package net.minecraft;

/** Where a stack is worn (the equippable component); only the slot is kept here. */
public record class_10192(class_1304 comp_3174) { // slot
}
