// Stand-in for Minecraft's client.model.ModelTransform (plain, see README).
package net.minecraft;

public class class_5603 {
	public float comp_2997; // pivotX
	public float comp_2998; // pivotY
	public float comp_2999; // pivotZ
	public float comp_2997() { return (float) 0; } // pivotX
	public float comp_2998() { return (float) 0; } // pivotY
	public float comp_2999() { return (float) 0; } // pivotZ
	public static class_5603 method_32090(float a0, float a1, float a2) { return null; } // pivot
	public static class_5603 method_32091(float a0, float a1, float a2, float a3, float a4, float a5) { return null; } // of
}
