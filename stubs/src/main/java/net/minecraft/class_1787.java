// Stand-in for Minecraft's item.FishingRodItem (plain, see README).
package net.minecraft;

public class class_1787 {
}
