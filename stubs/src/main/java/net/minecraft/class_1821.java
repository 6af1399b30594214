// Stand-in for Minecraft's item.ShovelItem (plain, see README).
package net.minecraft;

public class class_1821 {
}
