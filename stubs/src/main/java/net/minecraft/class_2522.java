// Stand-in for Minecraft's net.minecraft.nbt.StringNbtReader (plain, see README).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT text ({@code {id:"minecraft:stone",count:2b,tags:[a,"b"]}}) into NBT. */
public class class_2522 {
	private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9_]*)");
	private static final Pattern INT_SUFFIXED = Pattern.compile("[-+]?(?:0|[1-9][0-9_]*)[bBsSlL]");
	private static final Pattern HEX = Pattern.compile("[-+]?0[xX][0-9a-fA-F_]+[sSlLiI]?");
	private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9_]+\\.?|[0-9_]*\\.[0-9_]+)(?:[eE][-+]?[0-9_]+)?[dD]?");
	private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9_]+\\.?|[0-9_]*\\.[0-9_]+)(?:[eE][-+]?[0-9_]+)?[fF]");

	private final String s;
	private int pos;

	private class_2522(String s) {
		this.s = s;
	}

	public static class_2487 method_67315(String snbt) throws CommandSyntaxException { // readCompound
		class_2522 r = new class_2522(snbt);
		r.skip();
		if (r.peek() != '{') throw r.error("Expected compound tag");
		class_2487 c = r.compound();
		r.skip();
		if (r.pos < r.s.length()) throw r.error("Unexpected trailing data");
		return c;
	}

	private CommandSyntaxException error(String message) {
		LiteralMessage m = new LiteralMessage(message);
		return new CommandSyntaxException(new SimpleCommandExceptionType(m), m, s, pos);
	}

	private void skip() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
	}

	private char peek() {
		return pos < s.length() ? s.charAt(pos) : '\0';
	}

	private void expect(char c) throws CommandSyntaxException {
		skip();
		if (peek() != c) throw error("Expected '" + c + "'");
		pos++;
	}

	private class_2520 value() throws CommandSyntaxException {
		skip();
		char c = peek();
		if (c == '{') return compound();
		if (c == '[') return list();
		if (c == '"' || c == '\'') return new class_2519(quoted());
		String word = unquoted();
		if (word.isEmpty()) throw error("Expected value");
		return literal(word);
	}

	private class_2487 compound() throws CommandSyntaxException {
		expect('{');
		class_2487 c = new class_2487();
		skip();
		while (peek() != '}') {
			skip();
			char q = peek();
			String key = q == '"' || q == '\'' ? quoted() : unquoted();
			if (key.isEmpty()) throw error("Expected key");
			expect(':');
			c.method_10566(key, value());
			skip();
			if (peek() == ',') {
				pos++;
				skip();
			} else if (peek() != '}') {
				throw error("Expected '}'");
			}
		}
		pos++;
		return c;
	}

	private class_2520 list() throws CommandSyntaxException {
		expect('[');
		if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
			char kind = s.charAt(pos);
			pos += 2;
			List<Number> values = new ArrayList<>();
			skip();
			while (peek() != ']') {
				class_2520 v = value();
				values.add(v.method_68659().orElseThrow(() -> error("Expected a number in the array")));
				skip();
				if (peek() == ',') pos++;
				else if (peek() != ']') throw error("Expected ']'");
				skip();
			}
			pos++;
			return switch (kind) {
				case 'B' -> {
					byte[] a = new byte[values.size()];
					for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue();
					yield new class_2479(a);
				}
				case 'I' -> new class_2495(values.stream().mapToInt(Number::intValue).toArray());
				default -> new class_2501(values.stream().mapToLong(Number::longValue).toArray());
			};
		}
		class_2499 list = new class_2499();
		skip();
		while (peek() != ']') {
			list.add(value());
			skip();
			if (peek() == ',') {
				pos++;
				skip();
			} else if (peek() != ']') {
				throw error("Expected ']'");
			}
		}
		pos++;
		return list;
	}

	private String quoted() throws CommandSyntaxException {
		char q = s.charAt(pos++);
		StringBuilder b = new StringBuilder();
		while (pos < s.length()) {
			char c = s.charAt(pos++);
			if (c == q) return b.toString();
			if (c == '\\') {
				if (pos >= s.length()) break;
				char e = s.charAt(pos++);
				switch (e) {
					case 'n' -> b.append('\n');
					case 't' -> b.append('\t');
					case 'r' -> b.append('\r');
					case 'b' -> b.append('\b');
					case 'f' -> b.append('\f');
					case 's' -> b.append(' ');
					case 'u' -> {
						if (pos + 4 > s.length()) throw error("Invalid unicode escape");
						b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
					}
					// Any other escaped character is kept as it is, so \q gives q. Minecraft's
					// reader rejects an unknown escape with a syntax error.
					default -> b.append(e);
				}
			} else {
				b.append(c);
			}
		}
		throw error("Unclosed quoted string");
	}

	private String unquoted() {
		int start = pos;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			// Character.isLetterOrDigit also admits non-ASCII letters and digits such as é.
			// Minecraft's unquoted strings allow only ASCII letters and digits plus _ - . +
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) break;
			pos++;
		}
		return s.substring(start, pos);
	}

	private static class_2520 literal(String w) {
		try {
			if (FLOAT.matcher(w).matches()) return new class_2494(Float.parseFloat(w.substring(0, w.length() - 1).replace("_", "")));
			if (INT_SUFFIXED.matcher(w).matches()) {
				String n = w.substring(0, w.length() - 1).replace("_", "");
				return switch (Character.toLowerCase(w.charAt(w.length() - 1))) {
					case 'b' -> new class_2481(Byte.parseByte(n));
					case 's' -> new class_2516(Short.parseShort(n));
					default -> new class_2503(Long.parseLong(n));
				};
			}
			if (INT.matcher(w).matches()) return new class_2497(Integer.parseInt(w.replace("_", "")));
			if (HEX.matcher(w).matches()) {
				char last = Character.toLowerCase(w.charAt(w.length() - 1));
				boolean suffixed = "sli".indexOf(last) >= 0;
				String n = (suffixed ? w.substring(0, w.length() - 1) : w).replace("_", "");
				boolean neg = n.startsWith("-");
				long v = Long.parseLong(n.replaceFirst("^[-+]?0[xX]", ""), 16) * (neg ? -1 : 1);
				return switch (suffixed ? last : 'i') {
					case 's' -> new class_2516((short) v);
					case 'l' -> new class_2503(v);
					default -> new class_2497((int) v);
				};
			}
			if (DOUBLE.matcher(w).matches()) {
				String n = w.endsWith("d") || w.endsWith("D") ? w.substring(0, w.length() - 1) : w;
				return new class_2489(Double.parseDouble(n.replace("_", "")));
			}
		} catch (NumberFormatException ignored) {
			// out of range: read as a string, as the game does
		}
		if (w.equalsIgnoreCase("true")) return new class_2481((byte) 1);
		if (w.equalsIgnoreCase("false")) return new class_2481((byte) 0);
		return new class_2519(w);
	}
}
