// Stand-in for Minecraft's item.BowItem (plain, see README).
package net.minecraft;

public class class_1753 {
}
