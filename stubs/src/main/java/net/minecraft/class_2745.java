// Stand-in for Minecraft's net.minecraft.block.enums.ChestType (plain, see README).
package net.minecraft;

/**
 * Has no getOpposite, unlike Minecraft's ChestType.
 */
public enum class_2745 implements class_3542 {
	field_12569("single"), // SINGLE
	field_12574("left"), // LEFT
	field_12571("right"); // RIGHT

	private final String name;

	class_2745(String name) {
		this.name = name;
	}

	@Override
	public String method_15434() { return name; } // asString
}
