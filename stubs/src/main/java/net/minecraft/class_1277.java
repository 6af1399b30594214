// Stand-in for Minecraft's inventory.SimpleInventory (plain, see README).
package net.minecraft;

public class class_1277 {
}
