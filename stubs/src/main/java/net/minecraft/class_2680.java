// Stand-in for Minecraft's block.BlockState (plain, see README).
package net.minecraft;

public class class_2680 {
}
