// Stand-in for Minecraft's client.sound.SoundInstance (plain, see README).
package net.minecraft;

/** A sound to play: the sound event id, category, volume and pitch. */
public interface class_1113 {
	class_2960 method_4775(); // getId

	class_3419 method_4774(); // getCategory

	float method_4781(); // getVolume

	float method_4782(); // getPitch
}
