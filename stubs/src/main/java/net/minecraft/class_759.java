// Stand-in for Minecraft's client.render.item.HeldItemRenderer (plain, see README).
package net.minecraft;

public class class_759 {
	public void method_3216(class_4587 a0, class_4597 a1, int a2, class_1306 a3) { } // renderArm
	public void method_3228(class_742 a0, float a1, float a2, class_1268 a3, float a4, class_1799 a5, float a6, class_4587 a7, class_4597 a8, int a9) { } // renderFirstPersonItem
	public void method_3233(class_1309 a0, class_1799 a1, class_811 a2, boolean a3, class_4587 a4, class_4597 a5, int a6) { } // renderItem
}
