// Stand-in for Minecraft's net.minecraft.util.math.Direction (plain, see README).
package net.minecraft;

public enum class_2350 implements class_3542 {
	field_11033("down", 0, -1, 0), // DOWN
	field_11036("up", 0, 1, 0), // UP
	field_11043("north", 0, 0, -1), // NORTH
	field_11035("south", 0, 0, 1), // SOUTH
	field_11039("west", -1, 0, 0), // WEST
	field_11034("east", 1, 0, 0); // EAST

	private final String id;
	private final int dx, dy, dz;

	class_2350(String id, int dx, int dy, int dz) {
		this.id = id;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

	public int method_10148() { return dx; } // getOffsetX
	public int method_10164() { return dy; } // getOffsetY
	public int method_10165() { return dz; } // getOffsetZ

	public class_2350 method_10170() { // rotateYClockwise
		return switch (this) {
			case field_11043 -> field_11034;
			case field_11034 -> field_11035;
			case field_11035 -> field_11039;
			case field_11039 -> field_11043;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	@Override
	public String method_15434() { return id; } // asString

	@Override
	public String toString() { return id; }
}
