// Stand-in for Minecraft's client.sound.SoundInstance (plain, see README).
package net.minecraft;

public class class_1113 {
	public class_2960 method_4775() { return null; } // getId
}
