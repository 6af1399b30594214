// Stand-in for Minecraft's client.util.InputUtil (plain, see README).
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys by type and code, with Minecraft's translation keys ("key.keyboard.h", "key.mouse.left", "scancode.38").
 * Which keys are held down is kept here (the keyboard and mouse stand-ins update it) for {@link #method_15987}.
 */
public class class_3675 {
	private static final Map<String, class_306> KEYS = new ConcurrentHashMap<>();
	private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

	/** GLFW key codes and Minecraft's names for them. */
	private static final Map<Integer, String> KEYBOARD = new HashMap<>();
	/** The keyboard keys GLFW names by their character (US layout). */
	private static final Map<Integer, String> PRINTABLE = new HashMap<>();

	static {
		String[][] named = {
				{"32", "space"}, {"39", "apostrophe"}, {"44", "comma"}, {"45", "minus"}, {"46", "period"},
				{"47", "slash"}, {"59", "semicolon"}, {"61", "equal"}, {"91", "left.bracket"}, {"92", "backslash"},
				{"93", "right.bracket"}, {"96", "grave.accent"}, {"161", "world.1"}, {"162", "world.2"},
				{"256", "escape"}, {"257", "enter"}, {"258", "tab"}, {"259", "backspace"}, {"260", "insert"},
				{"261", "delete"}, {"262", "right"}, {"263", "left"}, {"264", "down"}, {"265", "up"},
				{"266", "page.up"}, {"267", "page.down"}, {"268", "home"}, {"269", "end"}, {"280", "caps.lock"},
				{"281", "scroll.lock"}, {"282", "num.lock"}, {"283", "print.screen"}, {"284", "pause"},
				{"330", "keypad.decimal"}, {"331", "keypad.divide"}, {"332", "keypad.multiply"},
				{"333", "keypad.subtract"}, {"334", "keypad.add"}, {"335", "keypad.enter"}, {"336", "keypad.equal"},
				{"340", "left.shift"}, {"341", "left.control"}, {"342", "left.alt"}, {"343", "left.win"},
				{"344", "right.shift"}, {"345", "right.control"}, {"346", "right.alt"}, {"347", "right.win"},
				{"348", "menu"}};
		for (String[] n : named) KEYBOARD.put(Integer.parseInt(n[0]), n[1]);
		for (int c = '0'; c <= '9'; c++) KEYBOARD.put(c, String.valueOf((char) c));
		for (int c = 'A'; c <= 'Z'; c++) KEYBOARD.put(c, String.valueOf((char) Character.toLowerCase(c)));
		for (int i = 1; i <= 25; i++) KEYBOARD.put(289 + i, "f" + i);
		for (int i = 0; i <= 9; i++) KEYBOARD.put(320 + i, "keypad." + i);
		String chars = "',-./;=[\\]`";
		int[] codes = {39, 44, 45, 46, 47, 59, 61, 91, 92, 93, 96};
		for (int i = 0; i < codes.length; i++) PRINTABLE.put(codes[i], String.valueOf(chars.charAt(i)));
		for (int c = '0'; c <= '9'; c++) PRINTABLE.put(c, String.valueOf((char) c));
		for (int c = 'A'; c <= 'Z'; c++) PRINTABLE.put(c, String.valueOf((char) c));
		for (int i = 0; i <= 9; i++) PRINTABLE.put(320 + i, String.valueOf(i));
		PRINTABLE.put(330, ".");
		PRINTABLE.put(331, "/");
		PRINTABLE.put(332, "*");
		PRINTABLE.put(333, "-");
		PRINTABLE.put(334, "+");
		PRINTABLE.put(336, "=");
		for (int code : KEYBOARD.keySet()) class_307.field_1668.method_1447(code);
		for (int b = 0; b < 8; b++) class_307.field_1672.method_1447(b);
	}


	public static final class_306 field_16237 = class_307.field_1668.method_1447(-1); // UNKNOWN_KEY

	/** The key with this translation key; a "type.N" key is made from its code; other names are rejected. */
	public static class_306 method_15981(String translationKey) { // fromTranslationKey
		class_306 key = KEYS.get(translationKey);
		if (key != null) return key;
		for (class_307 type : class_307.values()) {
			if (translationKey.startsWith(type.prefix + ".")) {
				try {
					int n = Integer.parseInt(translationKey.substring(type.prefix.length() + 1));
					return type.method_1447(type == class_307.field_1672 ? n - 1 : n);
				} catch (NumberFormatException ignored) {
				}
			}
		}
		throw new IllegalArgumentException("Unknown key name: " + translationKey);
	}

	/** The key of a key event: by key code, or by scancode when the key code is unknown (-1). */
	public static class_306 method_15985(class_11908 input) { // fromKeyCode
		return input.comp_4795() == -1 ? class_307.field_1671.method_1447(input.comp_4796())
				: class_307.field_1668.method_1447(input.comp_4795());
	}

	/** Whether the keyboard key with this GLFW code is held down. */
	public static boolean method_15987(class_1041 window, int code) { // isKeyPressed
		// The window is ignored here and the answer comes from the held-down set, unlike the game,
		// which asks GLFW about that window.
		return DOWN.contains(code);
	}

	/**
	 * Host-facing: the GLFW key code for a GLFW key name without its prefix ("ESCAPE", "E", "LEFT_SHIFT", "F5",
	 * "KP_ENTER"), from the same name table; -1 when unknown. Needs no native GLFW library.
	 */
	public static int keyCode(String glfwName) {
		String name = glfwName.toLowerCase(Locale.ROOT).replace('_', '.');
		if (name.startsWith("kp.")) name = "keypad." + name.substring(3);
		class_306 key = KEYS.get("key.keyboard." + name);
		return key == null ? -1 : key.method_1444();
	}

	/** Host-facing (the keyboard stand-in calls it): marks a keyboard key as held down or released. */
	public static void setKeyDown(int code, boolean down) {
		if (down) DOWN.add(code);
		else DOWN.remove(code);
	}

	/** A key: its type, code and translation key. */
	public static final class class_306 {
		private final String translationKey;
		private final class_307 type;
		private final int code;

		private class_306(String translationKey, class_307 type, int code) {
			this.translationKey = translationKey;
			this.type = type;
			this.code = code;
			KEYS.put(translationKey, this);
		}

		public class_307 method_1442() { return type; } // getCategory
		public int method_1444() { return code; } // getCode
		public String method_1441() { return translationKey; } // getTranslationKey

		/**
		 * The name shown for the key: a printable keyboard key shows its character in upper case (as GLFW's key
		 * name); every other key its translated name.
		 */
		public class_2561 method_27445() { // getLocalizedText
			// A fixed US-layout table is used here; the game asks GLFW for the key's name, which
			// follows the user's layout, and does the same for scancodes.
			if (type == class_307.field_1668 && !translationKey.equals("key.keyboard.unknown")) {
				String name = PRINTABLE.get(code);
				if (name != null) return class_2561.method_43470(name.toUpperCase(Locale.ROOT));
			}
			return class_2561.method_43471(translationKey);
		}

		@Override
		public String toString() { return translationKey; }
	}

	/**
	 * Key types: keyboard key codes, scancodes and mouse buttons. The constants carry the game's names, which
	 * {@code name()} returns in the game too (enum names are kept as strings when remapped); the intermediary
	 * field names are aliases.
	 */
	public enum class_307 {
		KEYSYM("key.keyboard"),
		SCANCODE("scancode"),
		MOUSE("key.mouse");

		public static final class_307 field_1668 = KEYSYM;
		public static final class_307 field_1671 = SCANCODE;
		public static final class_307 field_1672 = MOUSE;

		private final String prefix;
		private final Map<Integer, class_306> byCode = new ConcurrentHashMap<>();

		class_307(String prefix) {
			this.prefix = prefix;
		}

		/** The key of this type with this code (made once, then reused). */
		public class_306 method_1447(int code) { // createFromCode
			class_306 key = byCode.get(code);
			if (key != null) return key;
			String name = nameOf(this, code);
			return byCode.computeIfAbsent(code, c -> new class_306(name, this, c));
		}
	}

	private static String nameOf(class_307 type, int code) {
		if (type == class_307.field_1671) return "scancode." + code;
		if (type == class_307.field_1672) {
			return switch (code) {
				case 0 -> "key.mouse.left";
				case 1 -> "key.mouse.right";
				case 2 -> "key.mouse.middle";
				default -> "key.mouse." + (code + 1);
			};
		}
		String name = KEYBOARD.get(code);
		return "key.keyboard." + (name != null ? name : code == -1 ? "unknown" : String.valueOf(code));
	}

}
