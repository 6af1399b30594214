// Stand-in for Minecraft's component.type.ProfileComponent (plain, see README).
package net.minecraft;

public class class_9296 {
}
