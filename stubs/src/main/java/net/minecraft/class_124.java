// Stand-in for Minecraft's util.Formatting (plain, see README).
package net.minecraft;

import java.util.regex.Pattern;

public enum class_124 {
	field_1074("BLACK", '0', 0x000000), // BLACK
	field_1058("DARK_BLUE", '1', 0x0000AA), // DARK_BLUE
	field_1077("DARK_GREEN", '2', 0x00AA00), // DARK_GREEN
	field_1062("DARK_AQUA", '3', 0x00AAAA), // DARK_AQUA
	field_1079("DARK_RED", '4', 0xAA0000), // DARK_RED
	field_1064("DARK_PURPLE", '5', 0xAA00AA), // DARK_PURPLE
	field_1065("GOLD", '6', 0xFFAA00), // GOLD
	field_1080("GRAY", '7', 0xAAAAAA), // GRAY
	field_1063("DARK_GRAY", '8', 0x555555), // DARK_GRAY
	field_1078("BLUE", '9', 0x5555FF), // BLUE
	field_1060("GREEN", 'a', 0x55FF55), // GREEN
	field_1075("AQUA", 'b', 0x55FFFF), // AQUA
	field_1061("RED", 'c', 0xFF5555), // RED
	field_1076("LIGHT_PURPLE", 'd', 0xFF55FF), // LIGHT_PURPLE
	field_1054("YELLOW", 'e', 0xFFFF55), // YELLOW
	field_1068("WHITE", 'f', 0xFFFFFF), // WHITE
	field_1051("OBFUSCATED", 'k', null), // OBFUSCATED
	field_1067("BOLD", 'l', null), // BOLD
	field_1055("STRIKETHROUGH", 'm', null), // STRIKETHROUGH
	field_1073("UNDERLINE", 'n', null), // UNDERLINE
	field_1056("ITALIC", 'o', null), // ITALIC
	field_1070("RESET", 'r', null); // RESET

	public static final char FORMATTING_CODE_PREFIX = '\u00a7';
	private static final Pattern FORMATTING_CODE_PATTERN = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

	private final String name;
	private final char code;
	private final Integer colorValue;

	class_124(String name, char code, Integer colorValue) {
		this.name = name;
		this.code = code;
		this.colorValue = colorValue;
	}

	public char method_36145() { return code; } // getCode

	public Integer method_532() { return colorValue; } // getColorValue

	public boolean method_543() { return colorValue != null; } // isColor

	public String method_537() { return name.toLowerCase(java.util.Locale.ROOT); } // getName

	/** Removes every "§x" formatting code; null stays null. */
	public static String method_539(String text) { // strip
		return text == null ? null : FORMATTING_CODE_PATTERN.matcher(text).replaceAll("");
	}

	public static class_124 method_544(char code) { // byCode
		char c = Character.toLowerCase(code);
		for (class_124 f : values()) if (f.code == c) return f;
		return null;
	}

	public static class_124 method_533(String name) { // byName
		if (name == null) return null;
		// Only the exact name, in any case, matches here, such as "dark_blue"; Minecraft also
		// drops every character that is not a letter from both sides first, so "dark blue" and
		// "darkblue" match there too.
		for (class_124 f : values()) if (f.method_537().equals(name.toLowerCase(java.util.Locale.ROOT))) return f;
		return null;
	}

	@Override
	public String toString() { return "\u00a7" + code; }
}
