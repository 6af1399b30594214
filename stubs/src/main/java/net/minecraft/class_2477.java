// Stand-in for Minecraft's util.Language (plain, see README).
package net.minecraft;

/** The current translation table; class_2588 texts resolve their keys through getInstance(). */
public abstract class class_2477 {
	public static final String field_31284 = "en_us"; // DEFAULT_LANGUAGE
	private static volatile class_2477 instance;

	/** The current language; until one is set, the one of class_1076's default code is loaded. */
	public static class_2477 method_10517() { // getInstance
		class_2477 l = instance;
		if (l == null) {
			synchronized (class_2477.class) {
				if (instance == null) instance = class_1078.hostLoad(class_1076.hostDefaultCode());
				l = instance;
			}
		}
		return l;
	}

	public static void method_10518(class_2477 language) { instance = language; } // setInstance

	public String method_48307(String key) { return method_4679(key, key); } // get

	public abstract String method_4679(String key, String fallback); // get

	public abstract boolean method_4678(String key); // hasTranslation
}
