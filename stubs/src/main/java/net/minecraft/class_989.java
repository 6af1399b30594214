// Stand-in for Minecraft's client.render.entity.feature.HeldItemFeatureRenderer (plain, see README).
package net.minecraft;

public class class_989 {
	public void method_4192(class_10042 a0, class_1087 a1, class_1799 a2, class_811 a3, class_1306 a4, class_4587 a5, class_4597 a6, int a7) { } // renderItem
}
