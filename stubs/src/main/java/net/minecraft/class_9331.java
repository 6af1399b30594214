// Stand-in for Minecraft's component.ComponentType (plain, see README).
package net.minecraft;

public class class_9331 {
}
