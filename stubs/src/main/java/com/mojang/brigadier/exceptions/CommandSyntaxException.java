// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (working replacement, see README).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * A command line that does not parse or a command that failed. The message ends with the position and the
 * input up to it, e.g. {@code Unknown or incomplete command, see below for error at position 0: <--[HERE]}.
 */
public class CommandSyntaxException extends Exception {
	public static final int CONTEXT_AMOUNT = 10;
	public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

	private final CommandExceptionType type;
	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(CommandExceptionType type, Message message) {
		// Both constructors pass false for suppression and writable stack trace, so this stub
		// never records a stack trace, unlike brigadier, which by default
		// (ENABLE_COMMAND_STACK_TRACES) fills one in.
		super(message.getString(), null, false, false);
		this.type = type;
		this.message = message;
		this.input = null;
		this.cursor = -1;
	}

	public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
		super(message.getString(), null, false, false);
		this.type = type;
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	@Override
	public String getMessage() {
		String result = message.getString();
		String context = getContext();
		if (context != null) result += " at position " + cursor + ": " + context;
		return result;
	}

	public Message getRawMessage() {
		return message;
	}

	/** Up to ten characters of input before the error position, then {@code <--[HERE]}; null without input. */
	public String getContext() {
		if (input == null || cursor < 0) return null;
		StringBuilder builder = new StringBuilder();
		int at = Math.min(input.length(), cursor);
		if (at > CONTEXT_AMOUNT) builder.append("...");
		builder.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
		builder.append("<--[HERE]");
		return builder.toString();
	}

	public CommandExceptionType getType() {
		return type;
	}

	public String getInput() {
		return input;
	}

	public int getCursor() {
		return cursor;
	}
}
