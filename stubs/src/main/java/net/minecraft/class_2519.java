// Stand-in for Minecraft's net.minecraft.nbt.NbtString (plain, see README).
package net.minecraft;

import java.util.Optional;

public record class_2519(String value) implements class_2520 {
	@Override public byte method_10711() { return 8; }
	@Override public class_2519 method_10707() { return this; }
	@Override public Optional<String> method_68658() { return Optional.of(value); }
	@Override public String toString() { return method_10706(value); }

	/** SNBT-quotes a string (double quotes unless it holds a double quote and no single one). */
	public static String method_10706(String s) { // escape
		char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
		StringBuilder b = new StringBuilder().append(q);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == q) b.append('\\');
			b.append(c);
		}
		return b.append(q).toString();
	}
}
