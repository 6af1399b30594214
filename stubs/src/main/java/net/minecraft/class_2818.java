// Stand-in for Minecraft's world.chunk.WorldChunk (plain, see README).
package net.minecraft;

public class class_2818 {
}
