// Stand-in for Mojang brigadier's com.mojang.brigadier.context.SuggestionContext (working replacement, see README).
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** The node whose children are suggested, and where the suggested text starts. */
public class SuggestionContext<S> {
	public final CommandNode<S> parent;
	public final int startPos;

	public SuggestionContext(CommandNode<S> parent, int startPos) {
		this.parent = parent;
		this.startPos = startPos;
	}
}
