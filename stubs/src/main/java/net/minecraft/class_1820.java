// Stand-in for Minecraft's item.ShearsItem (plain, see README).
package net.minecraft;

public class class_1820 {
}
