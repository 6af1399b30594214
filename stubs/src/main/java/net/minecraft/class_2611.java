// Stand-in for Minecraft's block.entity.EnderChestBlockEntity (plain, see README).
package net.minecraft;

public class class_2611 {
}
