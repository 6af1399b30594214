// Stand-in for Minecraft's client.model.ModelPartBuilder (plain, see README): collects cuboids with their texture offsets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
	final List<class_630.class_628> cuboids = new ArrayList<>();
	private int u;
	private int v;

	public static class_5606 method_32108() { // create
		return new class_5606();
	}

	public class_5606 method_32101(int u, int v) { // uv
		this.u = u;
		this.v = v;
		return this;
	}

	public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) { // cuboid
		cuboids.add(new class_630.class_628(u, v, x, y, z, sizeX, sizeY, sizeZ));
		return this;
	}
}
