// Stand-in for Minecraft's text.TextVisitFactory (plain, see README).
package net.minecraft;

/** Walks strings code point by code point (readable names: only the stand-in calls these). */
public final class class_5223 {
	private class_5223() {}

	/** Every code point with the given style. */
	public static boolean visitForwards(String text, class_2583 style, class_5224 visitor) {
		for (int i = 0; i < text.length(); ) {
			// A lone surrogate reaches the visitor as is here, while Minecraft hands the visitor
			// U+FFFD in its place.
			int cp = text.codePointAt(i);
			if (!visitor.accept(i, style, cp)) return false;
			i += Character.charCount(cp);
		}
		return true;
	}

	/** Like visitForwards, but "§x" codes change the style (§r goes back to resetStyle) and are not visited. */
	public static boolean visitFormatted(String text, class_2583 startStyle, class_2583 resetStyle, class_5224 visitor) {
		class_2583 style = startStyle;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (cp == '\u00a7') {
				if (i + 1 >= text.length()) break;
				class_124 f = class_124.method_544(text.charAt(i + 1));
				if (f != null) style = f == class_124.field_1070 ? resetStyle : style.method_27706(f);
				i += 2;
				continue;
			}
			if (!visitor.accept(i, style, cp)) return false;
			i += Character.charCount(cp);
		}
		return true;
	}
}
