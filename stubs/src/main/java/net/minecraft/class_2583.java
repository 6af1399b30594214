// Stand-in for Minecraft's text.Style (plain, see README).
package net.minecraft;

import java.util.Objects;

/** Immutable text style: colour, modifiers (null = inherit), click/hover events, insertion, font. */
public final class class_2583 {
	public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null, null, null); // EMPTY

	private final class_5251 color;
	private final Boolean bold;
	private final Boolean italic;
	private final Boolean underlined;
	private final Boolean strikethrough;
	private final Boolean obfuscated;
	private final class_2558 clickEvent;
	private final class_2568 hoverEvent;
	private final String insertion;
	private final class_11719 font;

	private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
			Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent, String insertion, class_11719 font) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.strikethrough = strikethrough;
		this.obfuscated = obfuscated;
		this.clickEvent = clickEvent;
		this.hoverEvent = hoverEvent;
		this.insertion = insertion;
		this.font = font;
	}

	public class_5251 method_10973() { return color; } // getColor
	public boolean method_10984() { return bold == Boolean.TRUE; } // isBold
	public boolean method_10966() { return italic == Boolean.TRUE; } // isItalic
	public boolean method_10965() { return underlined == Boolean.TRUE; } // isUnderlined
	public boolean method_10986() { return strikethrough == Boolean.TRUE; } // isStrikethrough
	public boolean method_10987() { return obfuscated == Boolean.TRUE; } // isObfuscated
	public class_2558 method_10970() { return clickEvent; } // getClickEvent
	public class_2568 method_10969() { return hoverEvent; } // getHoverEvent
	public String method_10935() { return insertion; } // getInsertion
	public class_11719 method_27708() { return font; } // getFont
	public boolean method_10967() { return this.equals(field_24360); } // isEmpty

	// Raw (nullable) modifier values, used by the text codec.
	Boolean rawBold() { return bold; }
	Boolean rawItalic() { return italic; }
	Boolean rawUnderlined() { return underlined; }
	Boolean rawStrikethrough() { return strikethrough; }
	Boolean rawObfuscated() { return obfuscated; }

	public class_2583 method_27703(class_5251 c) { // withColor
		return new class_2583(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
	}

	public class_2583 method_10977(class_124 f) { return method_27703(f == null ? null : class_5251.method_27718(f)); } // withColor

	public class_2583 method_36139(int rgb) { return method_27703(class_5251.method_27717(rgb)); } // withColor

	public class_2583 method_10982(Boolean v) { // withBold
		return new class_2583(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
	}

	public class_2583 method_10978(Boolean v) { // withItalic
		return new class_2583(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
	}

	public class_2583 method_30938(Boolean v) { // withUnderline
		return new class_2583(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
	}

	public class_2583 method_36140(Boolean v) { // withStrikethrough
		return new class_2583(color, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent, insertion, font);
	}

	public class_2583 method_36141(Boolean v) { // withObfuscated
		return new class_2583(color, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent, insertion, font);
	}

	public class_2583 method_10958(class_2558 e) { // withClickEvent
		return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, insertion, font);
	}

	public class_2583 method_10949(class_2568 e) { // withHoverEvent
		return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, insertion, font);
	}

	public class_2583 method_10975(String s) { // withInsertion
		return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, s, font);
	}

	public class_2583 method_27704(class_11719 f) { // withFont
		return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, f);
	}

	/** A colour replaces the colour, a modifier switches itself on, RESET gives the empty style. */
	public class_2583 method_27706(class_124 f) { // withFormatting
		// A null formatting returns this style here, while Minecraft's Style.withFormatting
		// switches on it and throws.
		if (f == null) return this;
		if (f == class_124.field_1070) return field_24360;
		if (f.method_543()) return method_10977(f);
		return switch (f) {
			case field_1067 -> method_10982(true);
			case field_1056 -> method_10978(true);
			case field_1073 -> method_30938(true);
			case field_1055 -> method_36140(true);
			case field_1051 -> method_36141(true);
			default -> this;
		};
	}

	public class_2583 method_27705(class_124... fs) { // withFormatting
		class_2583 s = this;
		for (class_124 f : fs) s = s.method_27706(f);
		return s;
	}

	/** Fills what this style leaves unset from the parent. */
	public class_2583 method_27702(class_2583 p) { // withParent
		if (this == field_24360) return p;
		// A null parent returns this style here, while Minecraft's Style.withParent reads the
		// parent's fields and throws.
		if (p == null || p == field_24360) return this;
		return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold,
				italic != null ? italic : p.italic, underlined != null ? underlined : p.underlined,
				strikethrough != null ? strikethrough : p.strikethrough, obfuscated != null ? obfuscated : p.obfuscated,
				clickEvent != null ? clickEvent : p.clickEvent, hoverEvent != null ? hoverEvent : p.hoverEvent,
				insertion != null ? insertion : p.insertion, font != null ? font : p.font);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
				&& Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
				&& Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
				&& Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
				&& Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
	}

	@Override
	public int hashCode() {
		return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("Style{");
		if (color != null) b.append(" color=").append(color);
		if (bold != null) b.append(" bold=").append(bold);
		if (italic != null) b.append(" italic=").append(italic);
		if (underlined != null) b.append(" underlined=").append(underlined);
		if (strikethrough != null) b.append(" strikethrough=").append(strikethrough);
		if (obfuscated != null) b.append(" obfuscated=").append(obfuscated);
		if (clickEvent != null) b.append(" click=").append(clickEvent);
		if (hoverEvent != null) b.append(" hover=").append(hoverEvent);
		if (insertion != null) b.append(" insertion=").append(insertion);
		if (font != null) b.append(" font=").append(font);
		return b.append(" }").toString();
	}
}
