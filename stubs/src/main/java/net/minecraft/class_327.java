// Stand-in for Minecraft's client.font.TextRenderer (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A fixed-width font: every character is 6 px wide, lines are 9 px high; "§x" codes take no room. */
public class class_327 {
	public static final int CHAR_WIDTH = 6;

	public final int field_2000 = 9; // fontHeight

	public class_327() {}

	/**
	 * Every visible character counts 6 px here, while Minecraft adds up each glyph's own width, so
	 * widths match the game only for text made of 6-px glyphs.
	 */
	public int method_1727(String text) { // getWidth
		return text == null ? 0 : visibleLength(text) * CHAR_WIDTH;
	}

	public int method_27525(class_5348 text) { // getWidth
		return method_30880(ordered(text));
	}

	public int method_30880(class_5481 text) { // getWidth
		int[] n = {0};
		text.accept((i, style, cp) -> {
			n[0]++;
			return true;
		});
		return n[0] * CHAR_WIDTH;
	}

	/** The longest start of the text that fits in the width. */
	public String method_27523(String text, int maxWidth) { // trimToWidth
		int width = 0;
		int i = 0;
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			if (cp == '\u00a7' && i + 1 < text.length()) {
				i += 2;
				continue;
			}
			if (width + CHAR_WIDTH > maxWidth) break;
			width += CHAR_WIDTH;
			i += Character.charCount(cp);
		}
		return text.substring(0, i);
	}

	/**
	 * Splits the text into lines no wider than maxWidth: breaks at the last space that fits (the space is
	 * dropped), inside a word only when it alone is too wide, and at every line feed.
	 */
	public List<class_5481> method_1728(class_5348 text, int maxWidth) { // wrapLines
		List<int[]> cps = new ArrayList<>();
		List<class_2583> styles = new ArrayList<>();
		ordered(text).accept((i, style, cp) -> {
			cps.add(new int[] {cp});
			styles.add(style);
			return true;
		});
		List<class_5481> lines = new ArrayList<>();
		if (cps.isEmpty()) return lines;
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		int start = 0;
		int n = cps.size();
		while (start < n) {
			int end = start;
			int lastSpace = -1;
			boolean feed = false;
			while (end < n) {
				int cp = cps.get(end)[0];
				if (cp == '\n') {
					feed = true;
					break;
				}
				if (end - start >= perLine) break;
				if (cp == ' ') lastSpace = end;
				end++;
			}
			if (feed || end >= n) {
				lines.add(line(cps, styles, start, end));
				start = end + 1;
				if (feed && start == n) lines.add(class_5481.field_26385);
			} else if (cps.get(end)[0] == ' ') {
				lines.add(line(cps, styles, start, end));
				start = end + 1;
			} else if (lastSpace > start) {
				lines.add(line(cps, styles, start, lastSpace));
				start = lastSpace + 1;
			} else {
				lines.add(line(cps, styles, start, end));
				start = end;
			}
		}
		return lines;
	}

	private static class_5481 line(List<int[]> cps, List<class_2583> styles, int from, int to) {
		int[] c = new int[to - from];
		class_2583[] s = new class_2583[to - from];
		for (int i = from; i < to; i++) {
			c[i - from] = cps.get(i)[0];
			s[i - from] = styles.get(i);
		}
		return visitor -> {
			for (int i = 0; i < c.length; i++) if (!visitor.accept(i, s[i], c[i])) return false;
			return true;
		};
	}

	/** Styled text with its "§x" codes applied, as Minecraft's text layout reads it. */
	static class_5481 ordered(class_5348 text) {
		if (text instanceof class_2561 t) return t.method_30937();
		List<class_5481> parts = new ArrayList<>();
		text.method_27658((style, s) -> {
			if (!s.isEmpty()) parts.add(visitor -> class_5223.visitFormatted(s, style, style, visitor));
			return Optional.empty();
		}, class_2583.field_24360);
		return class_5481.method_30744(parts);
	}

	/** The characters of the ordered text, as a string. */
	static String plain(class_5481 text) {
		StringBuilder b = new StringBuilder();
		text.accept((i, style, cp) -> {
			b.appendCodePoint(cp);
			return true;
		});
		return b.toString();
	}

	private static int visibleLength(String text) {
		int n = 0;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (cp == '\u00a7' && i + 1 < text.length()) {
				i += 2;
				continue;
			}
			n++;
			i += Character.charCount(cp);
		}
		return n;
	}
}
