// Stand-in for Mojang brigadier's com.mojang.brigadier.context.ParsedArgument (working replacement, see README).
package com.mojang.brigadier.context;

/** An argument's parsed value and where it stood in the line. */
public class ParsedArgument<S, T> {
	private final StringRange range;
	private final T result;

	public ParsedArgument(int start, int end, T result) {
		this.range = StringRange.between(start, end);
		this.result = result;
	}

	public StringRange getRange() {
		return range;
	}

	public T getResult() {
		return result;
	}
}
