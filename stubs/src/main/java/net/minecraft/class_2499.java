// Stand-in for Minecraft's nbt.NbtList (plain, see README).
package net.minecraft;

public class class_2499 {
}
