// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher (working replacement, see README).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree: {@link #register} adds (merges) a command, {@link #parse} matches a line against the tree,
 * {@link #execute} runs the command of the matched node and returns its result, and
 * {@link #getCompletionSuggestions} lists completions at a cursor position.
 */
public class CommandDispatcher<S> {
	/**
	 * Lacks brigadier's result consumer and its usage, path and ambiguity lookups.
	 */
	public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

	private final RootCommandNode<S> root;

	public CommandDispatcher(RootCommandNode<S> root) {
		this.root = root;
	}

	public CommandDispatcher() {
		this(new RootCommandNode<>());
	}

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> build = command.build();
		root.addChild(build);
		return build;
	}

	public RootCommandNode<S> getRoot() {
		return root;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(new StringReader(input), source);
	}

	public int execute(StringReader input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	/** Runs the command the parse ended on; a line not fully matched or ending without a command is an error. */
	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		if (parse.getReader().canRead()) {
			if (parse.getExceptions().size() == 1) {
				throw parse.getExceptions().values().iterator().next();
			}
			if (parse.getContext().getRange().isEmpty()) {
				throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
			}
			throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.getReader());
		}
		String command = parse.getReader().getString();
		// Unlike brigadier, which walks redirects and forks and reports results to its consumer,
		// this stub runs only the last child context's command, once, and returns its value.
		CommandContext<S> context = parse.getContext().build(command).getLastChild();
		if (context.getCommand() == null) {
			throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
		}
		return context.getCommand().run(context);
	}

	public ParseResults<S> parse(String command, S source) {
		return parse(new StringReader(command), source);
	}

	public ParseResults<S> parse(StringReader command, S source) {
		CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
		return parseNodes(root, command, context);
	}

	private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
		S source = contextSoFar.getSource();
		Map<CommandNode<S>, CommandSyntaxException> errors = null;
		List<ParseResults<S>> potentials = null;
		int cursor = originalReader.getCursor();

		for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
			if (!child.canUse(source)) continue;
			CommandContextBuilder<S> context = contextSoFar.copy();
			StringReader reader = new StringReader(originalReader);
			try {
				try {
					child.parse(reader, context);
				} catch (RuntimeException ex) {
					throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException()
							.createWithContext(reader, ex.getMessage());
				}
				if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
					throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator()
							.createWithContext(reader);
				}
			} catch (CommandSyntaxException ex) {
				if (errors == null) errors = new LinkedHashMap<>();
				errors.put(child, ex);
				reader.setCursor(cursor);
				continue;
			}

			// Unlike brigadier, a matched node's redirect is never followed; parsing always goes
			// on into the node's own children when at least two characters remain.
			context.withCommand(child.getCommand());
			if (potentials == null) potentials = new ArrayList<>(1);
			if (reader.canRead(2)) {
				reader.skip();
				potentials.add(parseNodes(child, reader, context));
			} else {
				potentials.add(new ParseResults<>(context, reader, Collections.emptyMap()));
			}
		}

		if (potentials != null) {
			if (potentials.size() > 1) {
				potentials.sort((a, b) -> {
					if (!a.getReader().canRead() && b.getReader().canRead()) return -1;
					if (a.getReader().canRead() && !b.getReader().canRead()) return 1;
					if (a.getExceptions().isEmpty() && !b.getExceptions().isEmpty()) return -1;
					if (!a.getExceptions().isEmpty() && b.getExceptions().isEmpty()) return 1;
					return 0;
				});
			}
			return potentials.get(0);
		}
		return new ParseResults<>(contextSoFar, originalReader, errors == null ? Collections.emptyMap() : errors);
	}

	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
	}

	/** Completions for the text before {@code cursor}, merged from every child of the node before it. */
	@SuppressWarnings("unchecked")
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
		CommandContextBuilder<S> context = parse.getContext();
		SuggestionContext<S> nodeBeforeCursor = context.findSuggestionContext(cursor);
		CommandNode<S> parent = nodeBeforeCursor.parent;
		int start = Math.min(nodeBeforeCursor.startPos, cursor);

		String fullInput = parse.getReader().getString();
		String truncatedInput = fullInput.substring(0, cursor);
		String truncatedInputLowerCase = truncatedInput.toLowerCase(Locale.ROOT);
		Collection<CommandNode<S>> children = parent.getChildren();
		CompletableFuture<Suggestions>[] futures = new CompletableFuture[children.size()];
		int i = 0;
		for (CommandNode<S> node : children) {
			CompletableFuture<Suggestions> future = Suggestions.empty();
			try {
				future = node.listSuggestions(context.build(truncatedInput),
						new SuggestionsBuilder(truncatedInput, truncatedInputLowerCase, start));
			} catch (CommandSyntaxException ignored) {
			}
			futures[i++] = future;
		}

		CompletableFuture<Suggestions> result = new CompletableFuture<>();
		CompletableFuture.allOf(futures).thenRun(() -> {
			List<Suggestions> suggestions = new ArrayList<>();
			for (CompletableFuture<Suggestions> future : futures) suggestions.add(future.join());
			result.complete(Suggestions.merge(fullInput, suggestions));
		});
		return result;
	}
}
