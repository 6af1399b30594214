// Stand-in for Minecraft's net.minecraft.util.StringIdentifiable (plain, see README).
package net.minecraft;

public interface class_3542 {
	String method_15434(); // asString
}
