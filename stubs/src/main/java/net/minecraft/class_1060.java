// Stand-in for Minecraft's client.texture.TextureManager (plain, see README): textures registered by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
	private final Map<class_2960, class_1044> textures = new HashMap<>();

	public void method_4616(class_2960 id, class_1044 texture) { // registerTexture
		class_1044 old = textures.put(id, texture);
		if (old != null && old != texture) old.close();
	}

	public void method_4615(class_2960 id) { // destroyTexture
		class_1044 old = textures.remove(id);
		if (old != null) old.close();
	}

	/**
	 * The game creates and registers a resource texture for unknown ids.
	 */
	public class_1044 method_4619(class_2960 id) { // getTexture (null if none is registered)
		return textures.get(id);
	}
}
