// Stand-in for Minecraft's client.render.entity.model.EntityModelLayer (plain, see README): a model layer id (id#name).
package net.minecraft;

import java.util.Objects;

public final class class_5601 {
	private final class_2960 id;
	private final String name;

	public class_5601(class_2960 id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_5601 l && id.equals(l.id) && name.equals(l.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}

	@Override
	public String toString() {
		return id + "#" + name;
	}
}
