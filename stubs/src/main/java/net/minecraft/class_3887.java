// Stand-in for Minecraft's client.render.entity.feature.FeatureRenderer (plain, see README).
package net.minecraft;

public class class_3887 {
	public class_583 method_17165() { return null; } // getContextModel
	public void method_4199(class_4587 a0, class_4597 a1, int a2, class_10017 a3, float a4, float a5) { } // render
}
