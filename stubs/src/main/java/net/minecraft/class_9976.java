// Stand-in for Minecraft's client.render.WeatherRendering (plain, see README).
package net.minecraft;

public class class_9976 {
	public void method_62320(class_765 a0, class_243 a1, int a2, float a3, java.util.List a4, java.util.List a5) { } // renderPrecipitation
}
