// Stand-in for Minecraft's client.render.VertexConsumerProvider (plain, see README): hands out vertex consumers per layer; nothing is drawn, the Immediate records drawn vertex positions.
package net.minecraft;

public interface class_4597 {
	class_4588 method_73477(class_12249 layer); // getBuffer

	/** Stand-in for net/minecraft/client/render/VertexConsumerProvider$Immediate. */
	class class_4598 implements class_4597 {
		private final java.util.List<org.joml.Vector3f> pending = new java.util.ArrayList<>();
		private final java.util.List<org.joml.Vector3f> drawn = new java.util.ArrayList<>();
		private final class_4588 consumer = new class_4588() {
			@Override
			public class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) { // vertex
				pending.add(matrix.transformPosition(x, y, z, new org.joml.Vector3f()));
				return this;
			}
		};

		@Override
		public class_4588 method_73477(class_12249 layer) { // getBuffer
			return consumer;
		}

		/** Draws the batch: its vertex positions (after the matrix) join {@link #drawnVertices()}. */
		public void method_22994(class_12249 layer) { // draw
			// The layer is ignored: every pending vertex from every layer moves here, because
			// getBuffer hands the same consumer to all layers. Minecraft's Immediate draws only
			// the buffer of the layer it is given.
			drawn.addAll(pending);
			pending.clear();
		}

		/** Host-facing: positions of the vertices drawn so far; the host may clear the list. */
		public java.util.List<org.joml.Vector3f> drawnVertices() {
			return drawn;
		}
	}
}
