// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry (plain, see README).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

/** Renderer factories per entity type, kept in registration order (a later one replaces an earlier one). */
public final class EntityRendererRegistry {
	private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

	private EntityRendererRegistry() {
	}

	public static <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> entityRendererFactory) {
		FACTORIES.put(entityType, entityRendererFactory);
	}

	/** Host-facing: the registered factories by entity type. */
	public static Map<class_1299<?>, class_5617<?>> registered() {
		return Collections.unmodifiableMap(FACTORIES);
	}
}
