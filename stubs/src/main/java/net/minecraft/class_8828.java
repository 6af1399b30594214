// Stand-in for Minecraft's text.PlainTextContent (plain, see README).
package net.minecraft;

import java.util.Optional;

/** Literal text content. */
public interface class_8828 extends class_7417 {
	class_8828 field_39005 = new class_2585(""); // EMPTY

	String comp_737(); // string

	static class_8828 method_54232(String string) { // of
		return string.isEmpty() ? field_39005 : new class_2585(string);
	}

	@Override
	default <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) { return visitor.accept(style, comp_737()); }

	@Override
	default <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) { return visitor.accept(comp_737()); }

	/** A literal string. */
	record class_2585(String comp_737) implements class_8828 { // Literal
		@Override
		public String toString() { return "literal{" + comp_737 + "}"; }
	}
}
