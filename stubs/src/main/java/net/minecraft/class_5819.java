// Stand-in for Minecraft's net.minecraft.util.math.random.Random (plain, see README).
package net.minecraft;

public interface class_5819 {
	int method_43048(int bound); // nextInt
	boolean method_43056(); // nextBoolean
	float method_43057(); // nextFloat
	double method_43058(); // nextDouble

	/** Random.create(): a random source backed by java.util.Random. */
	static class_5819 method_43047() { // create
		java.util.Random r = new java.util.Random();
		return new class_5819() {
			@Override public int method_43048(int bound) { return r.nextInt(bound); }
			@Override public boolean method_43056() { return r.nextBoolean(); }
			@Override public float method_43057() { return r.nextFloat(); }
			@Override public double method_43058() { return r.nextDouble(); }
		};
	}
}
