// Stand-in for Minecraft's text.CharacterVisitor (plain, see README).
package net.minecraft;

/** Receives one styled code point; returning false stops the visit. */
@FunctionalInterface
public interface class_5224 {
	boolean accept(int index, class_2583 style, int codePoint);
}
