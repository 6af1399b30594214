// Stand-in for Mojang brigadier's com.mojang.brigadier.arguments.ArgumentType (working replacement, see README).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/** Reads one typed value from the line. */
public interface ArgumentType<T> {
	T parse(StringReader reader) throws CommandSyntaxException;

	/**
	 * Unlike brigadier, this stub has no default getExamples method.
	 */
	default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		return Suggestions.empty();
	}
}
