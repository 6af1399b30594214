// Stand-in for Minecraft's util.math.BlockPos (plain, see README).
package net.minecraft;

public class class_2338 {
	public class_2338 method_10062() { return null; } // toImmutable
	public long method_10063() { return 0; } // asLong
	public static class_2338 method_49637(double a0, double a1, double a2) { return null; } // ofFloored
	public static class_2338 method_49638(class_2374 a0) { return null; } // ofFloored
	/** Stand-in for net/minecraft/util/math/BlockPos$Mutable. */
	public static class class_2339 {
		public class_2338.class_2339 method_10103(int a0, int a1, int a2) { return null; } // set
	}
}
