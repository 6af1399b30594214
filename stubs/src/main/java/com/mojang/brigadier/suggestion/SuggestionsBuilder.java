// Stand-in for Mojang brigadier's com.mojang.brigadier.suggestion.SuggestionsBuilder (working replacement, see README).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the text from {@code start} to the end of the input. */
public class SuggestionsBuilder {
	private final String input;
	private final String inputLowerCase;
	private final int start;
	private final String remaining;
	private final String remainingLowerCase;
	private final List<Suggestion> result = new ArrayList<>();

	public SuggestionsBuilder(String input, String inputLowerCase, int start) {
		this.input = input;
		this.inputLowerCase = inputLowerCase;
		this.start = start;
		this.remaining = input.substring(start);
		this.remainingLowerCase = inputLowerCase.substring(start);
	}

	public SuggestionsBuilder(String input, int start) {
		this(input, input.toLowerCase(Locale.ROOT), start);
	}

	public String getInput() {
		return input;
	}

	public int getStart() {
		return start;
	}

	public String getRemaining() {
		return remaining;
	}

	public String getRemainingLowerCase() {
		return remainingLowerCase;
	}

	public Suggestions build() {
		return Suggestions.create(input, result);
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(build());
	}

	/** Adds {@code text} unless it equals what is already typed. */
	public SuggestionsBuilder suggest(String text) {
		if (text.equals(remaining)) return this;
		result.add(new Suggestion(StringRange.between(start, input.length()), text));
		return this;
	}

	public SuggestionsBuilder suggest(String text, Message tooltip) {
		if (text.equals(remaining)) return this;
		result.add(new Suggestion(StringRange.between(start, input.length()), text, tooltip));
		return this;
	}

	public SuggestionsBuilder add(SuggestionsBuilder other) {
		result.addAll(other.result);
		return this;
	}

	public SuggestionsBuilder createOffset(int start) {
		return new SuggestionsBuilder(input, inputLowerCase, start);
	}

	public SuggestionsBuilder restart() {
		return createOffset(start);
	}
}
