// Stand-in for Mojang brigadier's com.mojang.brigadier.ImmutableStringReader (working replacement, see README).
package com.mojang.brigadier;

/** Read access to a string and a cursor in it. */
public interface ImmutableStringReader {
	String getString();

	int getRemainingLength();

	int getTotalLength();

	int getCursor();

	String getRead();

	String getRemaining();

	boolean canRead(int length);

	boolean canRead();

	char peek();

	char peek(int offset);
}
