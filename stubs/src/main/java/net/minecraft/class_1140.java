// Stand-in for Minecraft's client.sound.SoundSystem (plain, see README).
package net.minecraft;

public class class_1140 {
	public float method_43222(float a0, class_3419 a1) { return (float) 0; } // getAdjustedVolume
	public float method_4853(class_1113 a0) { return (float) 0; } // getAdjustedVolume
	public void method_4854(class_1113 a0) { } // play
}
