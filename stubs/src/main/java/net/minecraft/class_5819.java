// Stand-in for Minecraft's util.math.random.Random (plain, see README).
package net.minecraft;

public class class_5819 {
	public int method_43048(int a0) { return 0; } // nextInt
	public boolean method_43056() { return false; } // nextBoolean
	public float method_43057() { return (float) 0; } // nextFloat
	public double method_43058() { return (double) 0; } // nextDouble
}
