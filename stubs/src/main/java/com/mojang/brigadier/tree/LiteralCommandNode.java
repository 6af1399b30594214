// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.LiteralCommandNode (working replacement, see README).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** A fixed word of a command (matched exactly, case-sensitive). */
public class LiteralCommandNode<S> extends CommandNode<S> {
	/**
	 * This stub declares no equals or hashCode of its own and lacks getUsageText, getExamples and
	 * createBuilder, all of which brigadier's LiteralCommandNode provides (its equals compares the
	 * literal).
	 */
	private final String literal;
	private final String literalLowerCase;

	/**
	 * Brigadier's constructor also takes a redirect target, a redirect modifier and a forks flag;
	 * this stub takes only the command and the requirement.
	 */
	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
		super(command, requirement);
		this.literal = literal;
		this.literalLowerCase = literal.toLowerCase(Locale.ROOT);
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
		int start = reader.getCursor();
		int end = parse(reader);
		if (end > -1) {
			contextBuilder.withNode(this, StringRange.between(start, end));
			return;
		}
		throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, literal);
	}

	private int parse(StringReader reader) {
		int start = reader.getCursor();
		if (reader.canRead(literal.length())) {
			int end = start + literal.length();
			if (reader.getString().substring(start, end).equals(literal)) {
				reader.setCursor(end);
				if (!reader.canRead() || reader.peek() == ' ') return end;
				reader.setCursor(start);
			}
		}
		return -1;
	}

	@Override
	public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		if (literalLowerCase.startsWith(builder.getRemainingLowerCase())) {
			return builder.suggest(literal).buildFuture();
		}
		return Suggestions.empty();
	}

	@Override
	public String toString() {
		return "<literal " + literal + ">";
	}
}
