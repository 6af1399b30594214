// Stand-in for Minecraft's client.sound.Source (an OpenAL source) (plain, see README).
package net.minecraft;

/** A sound source; without audio it only holds its volume. */
public class class_4224 {
	private final int field_18893; // pointer
	private float volume = 1.0F;

	public class_4224(int pointer) {
		this.field_18893 = pointer;
	}

	public void method_19647(float volume) { this.volume = volume; } // setVolume

	public float getVolume() { return volume; }
}
