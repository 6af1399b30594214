// Stand-in for Minecraft's util.math.Vec3d (plain, see README).
package net.minecraft;

public class class_243 {
	public double field_1350; // z
	public double field_1351; // y
	public double field_1352; // x
	public class_243 method_1019(class_243 a0) { return null; } // add
	public class_243 method_1020(class_243 a0) { return null; } // subtract
	public class_243 method_1021(double a0) { return null; } // multiply
	public double method_1022(class_243 a0) { return (double) 0; } // distanceTo
	public double method_1026(class_243 a0) { return (double) 0; } // dotProduct
	public double method_1027() { return (double) 0; } // lengthSquared
	public class_243 method_1029() { return null; } // normalize
	public class_243 method_1031(double a0, double a1, double a2) { return null; } // add
	public static class_243 method_24953(class_2382 a0) { return null; } // ofCenter
	public class_243 method_35590(class_243 a0, double a1) { return null; } // lerp
}
