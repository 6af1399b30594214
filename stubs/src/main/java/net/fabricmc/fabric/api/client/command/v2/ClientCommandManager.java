// Stand-in for Fabric API's net.fabricmc.fabric.api.client.command.v2.ClientCommandManager (plain, see README).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

/** Builders for client command nodes and the dispatcher of the current connection. */
public final class ClientCommandManager {
	private ClientCommandManager() {
	}

	/** The dispatcher the client commands were registered into at join; null before. */
	public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
		return ClientCommandInternals.getActiveDispatcher();
	}

	public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}
}
