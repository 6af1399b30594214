// Stand-in for Minecraft's text.StringVisitable (plain, see README).
package net.minecraft;

import java.util.Optional;

/** Something that hands its text, piece by piece (with styles), to a visitor. */
public interface class_5348 {
	<T> Optional<T> method_27657(class_5245<T> visitor); // visit

	<T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style); // visit

	/** The plain concatenation of all pieces. */
	default String getString() {
		StringBuilder b = new StringBuilder();
		method_27657(s -> {
			b.append(s);
			return Optional.empty();
		});
		return b.toString();
	}

	static class_5348 method_29430(String string) { // plain
		return new class_5348() {
			public <T> Optional<T> method_27657(class_5245<T> visitor) { return visitor.accept(string); }

			public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) { return visitor.accept(style, string); }
		};
	}

	/** Receives plain pieces; a present result stops the visit. */
	@FunctionalInterface
	interface class_5245<T> { // Visitor
		Optional<T> accept(String asString);
	}

	/** Receives styled pieces; a present result stops the visit. */
	@FunctionalInterface
	interface class_5246<T> { // StyledVisitor
		Optional<T> accept(class_2583 style, String asString);
	}
}
