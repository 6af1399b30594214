// Stand-in for Minecraft's block.Blocks (plain, see README).
package net.minecraft;

public class class_2246 {
}
