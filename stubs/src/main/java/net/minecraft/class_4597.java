// Stand-in for Minecraft's client.render.VertexConsumerProvider (plain, see README): hands out vertex consumers per layer; nothing is drawn.
package net.minecraft;

public interface class_4597 {
	class_4588 method_73477(class_12249 layer); // getBuffer

	/** Stand-in for net/minecraft/client/render/VertexConsumerProvider$Immediate. */
	class class_4598 implements class_4597 {
		private final class_4588 consumer = new class_4588() { };

		@Override
		public class_4588 method_73477(class_12249 layer) { // getBuffer
			return consumer;
		}

		public void method_22994(class_12249 layer) { // draw
		}
	}
}
