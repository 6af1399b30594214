// Stand-in for Minecraft's component.type.MapIdComponent (plain, see README).
package net.minecraft;

public class class_9209 {
}
