// Stand-in for Minecraft's client.sound.Source (plain, see README).
package net.minecraft;

public class class_4224 {
	public int field_18893; // pointer
	public void method_19647(float a0) { } // setVolume
}
