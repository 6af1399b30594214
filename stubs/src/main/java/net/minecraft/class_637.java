// Stand-in for Minecraft's client.network.ClientCommandSource (plain, see README).
package net.minecraft;

public class class_637 {
	public java.util.concurrent.CompletableFuture field_3723; // pendingCommandCompletion
	public int field_3724; // completionId
}
