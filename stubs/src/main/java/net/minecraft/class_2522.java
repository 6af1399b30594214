// Stand-in for Minecraft's nbt.StringNbtReader (plain, see README).
package net.minecraft;

public class class_2522 {
}
