// Stand-in for Minecraft's client.render.WeatherRendering (plain, see README): nothing is drawn.
package net.minecraft;

public class class_9976 {
	public void method_62320(class_4597 vertexConsumers, class_243 cameraPos, class_12077 state) { // renderPrecipitation
	}
}
