// Stand-in for Minecraft's client.render.entity.GuardianEntityRenderer (plain, see README).
package net.minecraft;

public class class_907 {
	public void method_23173(class_4588 a0, class_4587.class_4665 a1, float a2, float a3, float a4, int a5, int a6, int a7, float a8, float a9) { } // vertex
}
