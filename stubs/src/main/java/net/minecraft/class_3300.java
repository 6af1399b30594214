// Stand-in for Minecraft's net.minecraft.resource.ResourceManager (plain, see README).
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public interface class_3300 extends class_5912 {
	/**
	 * Host-facing: a resource manager over the class path, as the game's resource packs are:
	 * {@code ns:path} is the class-path resource {@code assets/ns/path}.
	 */
	static class_3300 ofClassPath(ClassLoader loader) {
		return id -> {
			URL url = loader.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
			return url == null ? Optional.empty() : Optional.of(new class_3298(url::openStream));
		};
	}
}
