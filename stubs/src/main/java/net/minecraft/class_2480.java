// Stand-in for Minecraft's block.ShulkerBoxBlock (plain, see README).
package net.minecraft;

public class class_2480 {
}
