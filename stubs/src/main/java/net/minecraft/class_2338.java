// Stand-in for Minecraft's net.minecraft.util.math.BlockPos (plain, see README).
package net.minecraft;

public class class_2338 extends class_2382 {
	public class_2338(int x, int y, int z) { super(x, y, z); }

	public static class_2338 method_49637(double x, double y, double z) { // ofFloored
		return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public static class_2338 method_49638(class_2374 pos) { // ofFloored
		return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215());
	}

	/** Packs x (26 bits), z (26 bits) and y (12 bits) into one long, as the game does. */
	public long method_10063() { // asLong
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
	}

	@Override
	public class_2338 method_10069(int dx, int dy, int dz) { // add
		return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz);
	}

	public class_2338 method_10093(class_2350 dir) { // offset
		return new class_2338(x + dir.method_10148(), y + dir.method_10164(), z + dir.method_10165());
	}

	public class_2338 method_10062() { return this; } // toImmutable

	/** Stand-in for net/minecraft/util/math/BlockPos$Mutable. */
	public static class class_2339 extends class_2338 {
		public class_2339() { super(0, 0, 0); }

		public class_2339(int x, int y, int z) { super(x, y, z); }

		public class_2338.class_2339 method_10103(int x, int y, int z) { // set
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		@Override
		public class_2338 method_10069(int dx, int dy, int dz) { // add
			return new class_2338(x + dx, y + dy, z + dz);
		}

		@Override
		public class_2338 method_10062() { return new class_2338(x, y, z); } // toImmutable
	}
}
