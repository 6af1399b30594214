// Stand-in for Minecraft's text.TextCodecs (plain, see README).
package net.minecraft;

public class class_8824 {
	public static com.mojang.serialization.Codec field_46597; // CODEC
}
