// Stand-in for Minecraft's net.minecraft.component.type.FoodComponent (plain, see README).
package net.minecraft;

public record class_4174(int nutrition, float saturation, boolean canAlwaysEat) {
}
