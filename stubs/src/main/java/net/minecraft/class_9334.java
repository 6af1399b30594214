// Stand-in for Minecraft's component.DataComponentTypes (plain, see README).
package net.minecraft;

public class class_9334 {
}
