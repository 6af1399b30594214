// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffectInstance (plain, see README).
package net.minecraft;

public class class_1293 {
	private final class_6880<class_1291> type;
	/**
	 * Duration never ticks down here, unlike the game's.
	 */
	private final int duration;
	private final int amplifier;

	public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public class_6880<class_1291> method_5579() { return type; } // getEffectType
	public int method_5584() { return duration; } // getDuration
	public int method_5578() { return amplifier; } // getAmplifier
}
