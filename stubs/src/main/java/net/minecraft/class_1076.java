// Stand-in for Minecraft's client.resource.language.LanguageManager (plain, see README).
package net.minecraft;

/** Holds the chosen language code; choosing one loads its translations as the current class_2477 language. */
public class class_1076 {
	private String languageCode;

	/** Host-facing: the default code, system property "host.lang", else "de_de" (the mod's server is German). */
	public static String hostDefaultCode() { return System.getProperty("host.lang", "de_de"); }

	public class_1076() { this(hostDefaultCode()); }

	public class_1076(String languageCode) { method_4667(languageCode); }

	public String method_4669() { return languageCode; } // getLanguage

	/** Sets the code and makes its translations the current language. */
	public void method_4667(String languageCode) { // setLanguage
		this.languageCode = languageCode;
		// The game's setLanguage only stores the code, loading translations at the next reload.
		class_2477.method_10518(class_1078.hostLoad(languageCode));
	}
}
