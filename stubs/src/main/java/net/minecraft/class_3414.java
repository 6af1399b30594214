// Stand-in for Minecraft's sound.SoundEvent (plain, see README).
package net.minecraft;

public class class_3414 {
	public static class_3414 method_47908(class_2960 a0) { return null; } // of
}
