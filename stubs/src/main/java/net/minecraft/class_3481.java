// Stand-in for Minecraft's registry.tag.BlockTags (plain, see README).
package net.minecraft;

public class class_3481 {
}
