// Stand-in for Minecraft's client.render.RenderTickCounter (plain, see README): the frame's tick progress handed to HUD callbacks.
package net.minecraft;

public interface class_9779 {
	class_9779 field_51955 = new class_9780(0f); // ZERO
	class_9779 field_51956 = new class_9780(1f); // ONE

	float method_60636(); // getDynamicDeltaTicks

	float method_60637(boolean ignoreFreeze); // getTickProgress

	float method_60638(); // getFixedDeltaTicks

	/** Stand-in for net/minecraft/client/render/RenderTickCounter$Constant: one fixed value. */
	final class class_9780 implements class_9779 {
		private final float value;

		public class_9780(float value) {
			this.value = value;
		}

		@Override
		public float method_60636() {
			return value;
		}

		@Override
		public float method_60637(boolean ignoreFreeze) {
			return value;
		}

		@Override
		public float method_60638() {
			return value;
		}
	}
}
