// Stand-in for Minecraft's item.ShieldItem (plain, see README).
package net.minecraft;

public class class_1819 {
}
