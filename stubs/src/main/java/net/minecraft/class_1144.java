// Stand-in for Minecraft's client.sound.SoundManager (plain, see README).
package net.minecraft;

/** Hands sounds to the sound system. */
public class class_1144 {
	private final class_1140 soundSystem = new class_1140();

	public void method_4873(class_1113 sound) { // play
		soundSystem.method_4854(sound);
	}

	/** Host-facing: the sound system (which records what was played). */
	public class_1140 getSoundSystem() { return soundSystem; }
}
