// Stand-in for Minecraft's block.EnderChestBlock (plain, see README).
package net.minecraft;

public class class_2336 {
}
