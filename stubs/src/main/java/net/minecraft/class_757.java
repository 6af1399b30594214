// Stand-in for Minecraft's client.render.GameRenderer (plain, see README): owns the camera; nothing is drawn.
package net.minecraft;

public class class_757 {
	private final class_4184 camera = new class_4184();

	public class_4184 method_19418() { // getCamera
		return camera;
	}

	public void method_3198(class_4587 matrices, float tickDelta) { // tiltViewWhenHurt (draws nothing here)
	}
}
