// Stand-in for Minecraft's client.model.ModelPartBuilder (plain, see README).
package net.minecraft;

public class class_5606 {
	public class_5606 method_32097(float a0, float a1, float a2, float a3, float a4, float a5) { return null; } // cuboid
	public class_5606 method_32101(int a0, int a1) { return null; } // uv
	public static class_5606 method_32108() { return null; } // create
}
