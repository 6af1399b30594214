// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttribute (plain, see README).
package net.minecraft;

public class class_1320 {
	private final String translationKey;
	private final double fallback;
	private final double min;
	private final double max;

	public class_1320(String translationKey, double fallback, double min, double max) {
		this.translationKey = translationKey;
		this.fallback = fallback;
		this.min = min;
		this.max = max;
	}

	public double method_6169() { return fallback; } // getDefaultValue
	/**
	 * NaN stays NaN; Minecraft's clamped attribute gives min for NaN.
	 */
	public double method_6165(double value) { return Math.max(min, Math.min(max, value)); } // clamp

	@Override
	public String toString() { return translationKey; }
}
