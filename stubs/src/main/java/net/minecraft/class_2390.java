// Stand-in for Minecraft's net.minecraft.particle.DustParticleEffect (plain, see README).
package net.minecraft;

public class class_2390 implements class_2394 {
	private final int color;
	private final float scale;

	public class_2390(int color, float scale) {
		this.color = color;
		// The scale is kept as given, while the game clamps it to the range 0.01 to 4.
		this.scale = scale;
	}

	@Override
	public class_2396<class_2390> method_10295() { return class_2398.DUST; } // getType

	@Override
	public String toString() {
		return String.format("%s{color=#%06X,scale=%s}", method_10295(), color & 0xFFFFFF, scale);
	}
}
