// Stand-in for Minecraft's text.MutableText (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/** A text whose style and siblings can be changed. */
public class class_5250 implements class_2561 {
	private final class_7417 content;
	private final List<class_2561> siblings;
	private class_2583 style;

	class_5250(class_7417 content, List<class_2561> siblings, class_2583 style) {
		this.content = content;
		this.siblings = siblings;
		this.style = style;
	}

	public static class_5250 method_43477(class_7417 content) { return new class_5250(content, new ArrayList<>(), class_2583.field_24360); } // of

	public class_7417 method_10851() { return content; } // getContent

	public List<class_2561> method_10855() { return siblings; } // getSiblings

	public class_2583 method_10866() { return style; } // getStyle

	public class_5250 method_10862(class_2583 style) { this.style = style; return this; } // setStyle

	public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); } // append

	public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; } // append

	public class_5250 method_27694(UnaryOperator<class_2583> op) { return method_10862(op.apply(style)); } // styled

	public class_5250 method_27696(class_2583 override) { return method_10862(override.method_27702(style)); } // fillStyle

	public class_5250 method_27695(class_124... formattings) { return method_10862(style.method_27705(formattings)); } // formatted

	public class_5250 method_27692(class_124 formatting) { return method_10862(style.method_27706(formatting)); } // formatted

	public class_5250 method_54663(int rgb) { return method_10862(style.method_36139(rgb)); } // withColor

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_5250 t && content.equals(t.content) && style.equals(t.style)
				&& siblings.equals(t.siblings);
	}

	@Override
	public int hashCode() { return Objects.hash(content, style, siblings); }

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(content.toString());
		// Style and siblings get separate brackets here, while Minecraft puts both in one bracket,
		// separated by a comma.
		if (!style.method_10967()) b.append("[style=").append(style).append(']');
		if (!siblings.isEmpty()) b.append("[siblings=").append(siblings).append(']');
		return b.toString();
	}
}
