// Stand-in for Minecraft's block.BlockRenderType (plain, see README).
package net.minecraft;

public class class_2464 {
}
