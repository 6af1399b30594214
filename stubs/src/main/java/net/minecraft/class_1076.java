// Stand-in for Minecraft's client.resource.language.LanguageManager (plain, see README).
package net.minecraft;

public class class_1076 {
	public java.lang.String method_4669() { return null; } // getLanguage
}
