// Stand-in for Mojang brigadier's com.mojang.brigadier.context.CommandContext (working replacement, see README).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/** What a running command sees: its source, the line, the parsed arguments by name. */
public class CommandContext<S> {
	private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = Map.of(
			boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class, char.class, Character.class,
			int.class, Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class);

	private final S source;
	private final String input;
	private final Command<S> command;
	private final Map<String, ParsedArgument<S, ?>> arguments;
	private final CommandNode<S> rootNode;
	private final List<ParsedCommandNode<S>> nodes;
	private final StringRange range;
	private final CommandContext<S> child;

	/**
	 * Brigadier's constructor also takes a redirect modifier and fork flag; this stub's context
	 * has neither.
	 */
	public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
			CommandNode<S> rootNode, List<ParsedCommandNode<S>> nodes, StringRange range, CommandContext<S> child) {
		this.source = source;
		this.input = input;
		this.arguments = arguments;
		this.command = command;
		this.rootNode = rootNode;
		this.nodes = nodes;
		this.range = range;
		this.child = child;
	}

	public CommandContext<S> getChild() {
		return child;
	}

	public CommandContext<S> getLastChild() {
		CommandContext<S> result = this;
		while (result.getChild() != null) result = result.getChild();
		return result;
	}

	public Command<S> getCommand() {
		return command;
	}

	public S getSource() {
		return source;
	}

	@SuppressWarnings("unchecked")
	public <V> V getArgument(String name, Class<V> clazz) {
		ParsedArgument<S, ?> argument = arguments.get(name);
		if (argument == null) {
			throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		}
		Object result = argument.getResult();
		if (((Class<?>) PRIMITIVE_TO_WRAPPER.getOrDefault(clazz, clazz)).isAssignableFrom(result.getClass())) {
			return (V) result;
		}
		throw new IllegalArgumentException("Argument '" + name + "' is defined as "
				+ result.getClass().getSimpleName() + ", not " + clazz);
	}

	public StringRange getRange() {
		return range;
	}

	public String getInput() {
		return input;
	}

	public CommandNode<S> getRootNode() {
		return rootNode;
	}

	public List<ParsedCommandNode<S>> getNodes() {
		return nodes;
	}

	public boolean hasNodes() {
		return !nodes.isEmpty();
	}
}
