// Stand-in for Minecraft's sound.SoundEvent (plain, see README).
package net.minecraft;

import java.util.Optional;

/** A sound event: its id (and an optional fixed hearing range). */
public record class_3414(class_2960 comp_3319, Optional<Float> comp_3320) { // id, fixedRange
	public static class_3414 method_47908(class_2960 id) { // of
		return new class_3414(id, Optional.empty());
	}

	public class_2960 method_14833() { return comp_3319; } // getId
}
