// Stand-in for Minecraft's net.minecraft.util.math.Vec3i (plain, see README).
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
	protected int x;
	protected int y;
	protected int z;

	public class_2382(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int method_10263() { return x; } // getX
	public int method_10264() { return y; } // getY
	public int method_10260() { return z; } // getZ

	public class_2382 method_10069(int dx, int dy, int dz) { // add
		return dx == 0 && dy == 0 && dz == 0 ? this : new class_2382(x + dx, y + dy, z + dz);
	}

	public double method_10262(class_2382 o) { // getSquaredDistance
		double dx = x - o.x, dy = y - o.y, dz = z - o.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public String method_23854() { return x + ", " + y + ", " + z; } // toShortString

	@Override
	public int compareTo(class_2382 o) {
		if (y != o.y) return y - o.y;
		return z == o.z ? x - o.x : z - o.z;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
	}

	@Override
	public int hashCode() { return (y + z * 31) * 31 + x; }

	/**
	 * Prints "[x, y, z]" here, unlike Minecraft's Vec3i, which prints the class name with x=, y=
	 * and z= fields.
	 */
	@Override
	public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
