// Stand-in for Minecraft's client.sound.SoundSystem (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays sounds: there is no audio, so {@link #method_4854} prints "[sound] ID volume=V" (the volume the game would give
 * the sound's channel) to standard output and keeps the sound in a list the host can read ({@link #played()}).
 */
public class class_1140 {
	private final List<class_1113> played = new ArrayList<>();

	/** Plays the sound at its adjusted volume; true when it plays. */
	public boolean method_4854(class_1113 sound) { // play
		float volume = method_4853(sound);
		synchronized (played) {
			played.add(sound);
		}
		System.out.println("[sound] " + sound.method_4775() + String.format(Locale.ROOT, " volume=%.2f", volume));
		return true;
	}

	/** The volume a sound plays at: its volume in its category (every category at full volume), kept within 0..1. */
	public float method_4853(class_1113 sound) { // getAdjustedVolume
		return method_43222(sound.method_4781(), sound.method_4774());
	}

	/**
	 * The category argument is ignored here; Minecraft multiplies the volume by that category's
	 * volume setting before clamping to 0..1.
	 */
	public float method_43222(float volume, class_3419 category) { // getAdjustedVolume
		return Math.max(0.0F, Math.min(1.0F, volume));
	}

	/** Host-facing: the sounds played so far, oldest first. */
	public List<class_1113> played() {
		synchronized (played) {
			return List.copyOf(played);
		}
	}
}
