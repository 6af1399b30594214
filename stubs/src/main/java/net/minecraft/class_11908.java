// Stand-in for Minecraft's UNKNOWN (plain, see README).
package net.minecraft;

public class class_11908 {
}
