// Stand-in for Minecraft's world.chunk.ChunkStatus (plain, see README).
package net.minecraft;

public class class_2806 {
}
