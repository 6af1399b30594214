// Stand-in for Minecraft's util.math.Vec3i (plain, see README).
package net.minecraft;

public class class_2382 {
	public int method_10260() { return 0; } // getZ
	public double method_10262(class_2382 a0) { return (double) 0; } // getSquaredDistance
	public int method_10263() { return 0; } // getX
	public int method_10264() { return 0; } // getY
	public java.lang.String method_23854() { return null; } // toShortString
}
