// Stand-in for Minecraft's client.render.entity.EntityRendererFactory (plain, see README): builds an entity renderer from a context.
package net.minecraft;

import java.util.function.Function;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
	class_897<T, ?> create(class_5618 ctx);

	/** Stand-in for net/minecraft/client/render/entity/EntityRendererFactory$Context: hands out baked model layers. */
	class class_5618 {
		private final Function<class_5601, class_5607> layers;

		/** Host-facing: layers maps a model layer to its model data (null when the layer is unknown). */
		public class_5618(Function<class_5601, class_5607> layers) {
			this.layers = layers;
		}

		public class_630 method_32167(class_5601 layer) { // getPart
			class_5607 data = layers.apply(layer);
			if (data == null) throw new IllegalArgumentException("No model for layer " + layer);
			return data.method_32109();
		}
	}
}
