// Stand-in for Minecraft's net.minecraft.client.network.ClientCommandSource (plain, see README).
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import java.util.concurrent.CompletableFuture;

public class class_637 {
	private final class_634 networkHandler;
	private int field_3724; // completionId
	private CompletableFuture<Suggestions> field_3723; // pendingCommandCompletion

	public class_637(class_634 networkHandler) { this.networkHandler = networkHandler; }

	/** The server's answer to a completion request: completes the pending future if the id matches. */
	public void method_2931(int completionId, Suggestions suggestions) { // onCommandSuggestions
		if (completionId == field_3724 && field_3723 != null) {
			field_3723.complete(suggestions);
			field_3723 = null;
		}
	}
}
