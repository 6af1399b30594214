// Stand-in for Minecraft's client.render.entity.feature.FeatureRendererContext (plain, see README): what a feature renderer reads its model from.
package net.minecraft;

public interface class_3883<S extends class_10017, M extends class_583<? super S>> {
	M method_4038(); // getModel
}
