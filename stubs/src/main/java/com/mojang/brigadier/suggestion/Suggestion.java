// Stand-in for Mojang brigadier's com.mojang.brigadier.suggestion.Suggestion (working replacement, see README).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

/** One completion: the text that replaces the given span of the line, with an optional tooltip. */
public class Suggestion implements Comparable<Suggestion> {
	private final StringRange range;
	private final String text;
	private final Message tooltip;

	public Suggestion(StringRange range, String text) {
		this(range, text, null);
	}

	public Suggestion(StringRange range, String text, Message tooltip) {
		this.range = range;
		this.text = text;
		this.tooltip = tooltip;
	}

	public StringRange getRange() {
		return range;
	}

	public String getText() {
		return text;
	}

	public Message getTooltip() {
		return tooltip;
	}

	/** {@code input} with this suggestion put in place of its span. */
	public String apply(String input) {
		if (range.getStart() == 0 && range.getEnd() == input.length()) return text;
		StringBuilder result = new StringBuilder();
		if (range.getStart() > 0) result.append(input, 0, range.getStart());
		result.append(text);
		if (range.getEnd() < input.length()) result.append(input.substring(range.getEnd()));
		return result.toString();
	}

	public Suggestion expand(String command, StringRange range) {
		if (range.equals(this.range)) return this;
		StringBuilder result = new StringBuilder();
		if (range.getStart() < this.range.getStart()) result.append(command, range.getStart(), this.range.getStart());
		result.append(text);
		if (range.getEnd() > this.range.getEnd()) result.append(command, this.range.getEnd(), range.getEnd());
		return new Suggestion(range, result.toString(), tooltip);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Suggestion that && range.equals(that.range) && text.equals(that.text)
				&& Objects.equals(tooltip, that.tooltip);
	}

	@Override
	public int hashCode() {
		return Objects.hash(range, text, tooltip);
	}

	@Override
	public String toString() {
		return "Suggestion{range=" + range + ", text='" + text + "', tooltip='" + tooltip + "'}";
	}

	@Override
	public int compareTo(Suggestion o) {
		return text.compareTo(o.text);
	}

	public int compareToIgnoreCase(Suggestion b) {
		return text.compareToIgnoreCase(b.text);
	}
}
