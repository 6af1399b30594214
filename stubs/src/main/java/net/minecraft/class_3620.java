// Stand-in for Minecraft's net.minecraft.block.MapColor (plain, see README).
package net.minecraft;

/**
 * Holds only the RGB color, without Minecraft's id field, and exposes just CLEAR publicly.
 */
public final class class_3620 {
	public static final class_3620 field_16008 = new class_3620(0); // CLEAR
	static final class_3620 PALE_GREEN = new class_3620(0x7FB238);
	static final class_3620 PALE_YELLOW = new class_3620(0xF7E9A3);
	static final class_3620 WHITE_GRAY = new class_3620(0xC7C7C7);
	static final class_3620 BRIGHT_RED = new class_3620(0xFF0000);
	static final class_3620 IRON_GRAY = new class_3620(0xA7A7A7);
	static final class_3620 WHITE = new class_3620(0xFFFFFF);
	static final class_3620 DIRT_BROWN = new class_3620(0x976D4D);
	static final class_3620 STONE_GRAY = new class_3620(0x707070);
	static final class_3620 OAK_TAN = new class_3620(0x8F7748);
	static final class_3620 OFF_WHITE = new class_3620(0xFFFCF5);
	static final class_3620 ORANGE = new class_3620(0xD87F33);
	static final class_3620 LIME = new class_3620(0x7FCC19);
	static final class_3620 PINK = new class_3620(0xF27FA5);
	static final class_3620 GRAY = new class_3620(0x4C4C4C);
	static final class_3620 PURPLE = new class_3620(0x7F3FB2);
	static final class_3620 BROWN = new class_3620(0x664C33);
	static final class_3620 GREEN = new class_3620(0x667F33);
	static final class_3620 RED = new class_3620(0x993333);
	static final class_3620 BLACK = new class_3620(0x191919);
	static final class_3620 GOLD = new class_3620(0xFAEE4D);
	static final class_3620 YELLOW = new class_3620(0xE5E533);
	static final class_3620 DIAMOND_BLUE = new class_3620(0x5CDBD5);
	static final class_3620 EMERALD_GREEN = new class_3620(0x00D93A);

	public final int field_16011; // color

	private class_3620(int color) {
		this.field_16011 = color;
	}
}
