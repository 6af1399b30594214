// Stand-in for Minecraft's net.minecraft.component.type.MapIdComponent (plain, see README).
package net.minecraft;

public record class_9209(int comp_2315) { // id
}
