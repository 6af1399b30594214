// Stand-in for Minecraft's world.chunk.EmptyChunk (plain, see README).
package net.minecraft;

public class class_2812 {
}
