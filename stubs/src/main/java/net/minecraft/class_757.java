// Stand-in for Minecraft's client.render.GameRenderer (plain, see README): owns the camera and tilts the view when hurt; nothing is drawn.
package net.minecraft;

public class class_757 {
	private final class_4184 camera = new class_4184();

	public class_4184 method_19418() { // getCamera
		return camera;
	}

	/** While the camera entity is hurt, rolls the view by up to 14°, fading out over the hurt time (10 ticks). */
	public void method_3198(class_4587 matrices, float tickDelta) { // tiltViewWhenHurt
		// Unlike the game, there is no death roll, tilt yaw, strength option or max-hurt-time
		// divisor.
		if (class_310.method_1551().method_1560() instanceof class_1309 e && e.field_6235 - tickDelta > 0) {
			float f = (e.field_6235 - tickDelta) / 10f;
			matrices.method_22907(class_7833.field_40718.rotationDegrees((float) -Math.sin(f * f * f * f * Math.PI) * 14f));
		}
	}
}
