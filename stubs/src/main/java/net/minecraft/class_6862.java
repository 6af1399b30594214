// Stand-in for Minecraft's registry.tag.TagKey (plain, see README).
package net.minecraft;

public class class_6862 {
	public static class_6862 method_40092(class_5321 a0, class_2960 a1) { return null; } // of
}
