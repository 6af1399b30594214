// Stand-in for Minecraft's component.ComponentChanges (plain, see README).
package net.minecraft;

public class class_9326 {
	public static com.mojang.serialization.Codec field_49589; // CODEC
	public boolean method_57848() { return false; } // isEmpty
}
