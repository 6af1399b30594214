// Stand-in for Minecraft's block.BarrelBlock (plain, see README).
package net.minecraft;

public class class_3708 {
}
