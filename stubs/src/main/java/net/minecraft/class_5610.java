// Stand-in for Minecraft's client.model.ModelPartData (plain, see README): a part's cuboids, transform and named children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
	private final List<class_630.class_628> cuboids;
	private final class_5603 transform;
	private final Map<String, class_5610> children = new LinkedHashMap<>();

	class_5610(List<class_630.class_628> cuboids, class_5603 transform) {
		this.cuboids = cuboids;
		this.transform = transform;
	}

	public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) { // addChild
		class_5610 child = new class_5610(List.copyOf(builder.cuboids), transform);
		children.put(name, child);
		return child;
	}

	/** Bakes this part and its children into a model part posed at its transform. */
	public class_630 method_32112(int textureWidth, int textureHeight) { // createPart
		Map<String, class_630> parts = new LinkedHashMap<>();
		children.forEach((name, data) -> parts.put(name, data.method_32112(textureWidth, textureHeight)));
		// Unlike Minecraft, which bakes each cuboid's texture coordinates against the texture
		// size, no texture size reaches the cuboids here.
		class_630 part = new class_630(cuboids, parts);
		part.setDefaultPose(transform);
		return part;
	}
}
