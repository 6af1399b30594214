// Stand-in for Mojang brigadier's com.mojang.brigadier.LiteralMessage (working replacement, see README).
package com.mojang.brigadier;

/** A message of plain text. */
public class LiteralMessage implements Message {
	private final String string;

	public LiteralMessage(String string) {
		this.string = string;
	}

	@Override
	public String getString() {
		return string;
	}

	@Override
	public String toString() {
		return string;
	}
}
