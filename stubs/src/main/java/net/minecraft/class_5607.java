// Stand-in for Minecraft's client.model.TexturedModelData (plain, see README).
package net.minecraft;

public class class_5607 {
	public static class_5607 method_32110(class_5609 a0, int a1, int a2) { return null; } // of
}
