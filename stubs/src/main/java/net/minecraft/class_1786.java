// Stand-in for Minecraft's item.FlintAndSteelItem (plain, see README).
package net.minecraft;

public class class_1786 {
}
