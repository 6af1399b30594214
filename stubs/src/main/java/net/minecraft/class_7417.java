// Stand-in for Minecraft's text.TextContent (plain, see README).
package net.minecraft;

import java.util.Optional;

/** The own part of a text (literal string or translation), without style and siblings. */
public interface class_7417 {
	default <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) { return Optional.empty(); } // visit

	default <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) { return Optional.empty(); } // visit
}
