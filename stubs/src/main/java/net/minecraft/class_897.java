// Stand-in for Minecraft's client.render.entity.EntityRenderer (plain, see README).
package net.minecraft;

public class class_897 {
	public boolean method_3933(class_1297 a0, class_4604 a1, double a2, double a3, double a4) { return false; } // shouldRender
	public void method_3936(class_10017 a0, class_4587 a1, class_4597 a2, int a3) { } // render
	public void method_62354(class_1297 a0, class_10017 a1, float a2) { } // updateRenderState
}
