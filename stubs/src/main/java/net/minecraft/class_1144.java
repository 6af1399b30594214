// Stand-in for Minecraft's client.sound.SoundManager (plain, see README).
package net.minecraft;

public class class_1144 {
	public void method_4873(class_1113 a0) { } // play
}
