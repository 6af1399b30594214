// Stand-in for Minecraft's item.AxeItem (plain, see README).
package net.minecraft;

public class class_1743 {
}
