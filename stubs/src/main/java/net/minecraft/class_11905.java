// Stand-in for Minecraft's client.input.CharInput (a typed character: code point, modifier bits) (plain, see README).
package net.minecraft;

/** A typed character. Component names are not known from the mod; they are the code point and the modifier bits. */
public record class_11905(int codepoint, int modifiers) {
	/** The character as a string. */
	public String asString() { return Character.toString(codepoint); }

	/** As Minecraft's StringHelper.isValidChar: not a control character, not DEL, not the section sign. */
	public boolean isValidChar() { return codepoint >= 32 && codepoint != 127 && codepoint != 167; }
}
