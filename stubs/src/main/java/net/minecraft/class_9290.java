// Stand-in for Minecraft's component.type.LoreComponent (plain, see README).
package net.minecraft;

public class class_9290 {
}
