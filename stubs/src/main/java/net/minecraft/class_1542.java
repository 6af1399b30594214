// Stand-in for Minecraft's entity.ItemEntity (plain, see README).
package net.minecraft;

public class class_1542 {
}
