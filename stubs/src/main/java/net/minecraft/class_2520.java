// Stand-in for Minecraft's nbt.NbtElement (plain, see README).
package net.minecraft;

public class class_2520 {
}
