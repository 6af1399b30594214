// Stand-in for Minecraft's net.minecraft.entity.EntityAttachments (plain, see README).
package net.minecraft;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_9066 {
	private final Map<class_9064, List<class_243>> points = new EnumMap<>(class_9064.class);

	/** The default points for an entity of the given height: the name tag sits at its top. */
	public class_9066(float width, float height) {
		points.put(class_9064.field_47745, List.of(new class_243(0, height, 0)));
	}

	/** The point turned by the entity's yaw (degrees), or null when the type has no such point. */
	public class_243 method_55675(class_9064 type, int index, float yaw) { // getPointNullable
		List<class_243> list = points.get(type);
		if (list == null || index < 0 || index >= list.size()) return null;
		class_243 p = list.get(index);
		double a = -yaw * (Math.PI / 180.0);
		double c = Math.cos(a), s = Math.sin(a);
		return new class_243(p.field_1352 * c + p.field_1350 * s, p.field_1351, p.field_1350 * c - p.field_1352 * s);
	}
}
