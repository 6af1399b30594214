// Stand-in for Minecraft's item.CrossbowItem (plain, see README).
package net.minecraft;

public class class_1764 {
}
