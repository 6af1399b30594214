// Stand-in for Minecraft's client.sound.PositionedSoundInstance (plain, see README).
package net.minecraft;

public class class_1109 {
	public static class_1109 method_4757(class_3414 a0, float a1, float a2) { return null; } // master
	public static class_1109 method_4758(class_3414 a0, float a1) { return null; } // master
	public static class_1109 method_47978(class_6880 a0, float a1) { return null; } // master
}
