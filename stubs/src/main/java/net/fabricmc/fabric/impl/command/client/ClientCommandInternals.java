// Stand-in for Fabric API's net.fabricmc.fabric.impl.command.client.ClientCommandInternals (plain, see README).
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;

/**
 * Host-facing: sets up the client command dispatcher (at join) and runs typed command lines through it.
 */
public final class ClientCommandInternals {
	private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

	private ClientCommandInternals() {
	}

	public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
		return activeDispatcher;
	}

	/** A fresh dispatcher, filled by {@code ClientCommandRegistrationCallback.EVENT}, becomes the active one. */
	public static CommandDispatcher<FabricClientCommandSource> registerCommands(class_7157 registryAccess) {
		CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess);
		activeDispatcher = dispatcher;
		return dispatcher;
	}

	/**
	 * Runs {@code command} (without the leading slash) as a client command. Returns false when no client
	 * command matches its first word or the line is incomplete (the game then sends it to the server); other
	 * syntax errors and command failures are shown as an error in the chat and count as handled.
	 */
	public static boolean executeCommand(String command) {
		CommandDispatcher<FabricClientCommandSource> dispatcher = activeDispatcher;
		if (dispatcher == null) return false;
		// Fabric takes the network handler's command source instead; this stub builds its own over
		// the client on every call.
		FabricClientCommandSource source = new Source(class_310.method_1551());
		try {
			dispatcher.execute(command, source);
			return true;
		} catch (CommandSyntaxException e) {
			if (isIgnoredException(e.getType())) return false;
			// The stub shows getMessage, which puts the context into the same plain string, where
			// Fabric builds the error text from the raw message and a separate translated context
			// line.
			source.sendError(class_2561.method_43470(e.getMessage()));
			return true;
		} catch (RuntimeException e) {
			source.sendError(class_2561.method_43470(e.getMessage() == null ? e.getClass().getName() : e.getMessage()));
			return true;
		}
	}

	private static boolean isIgnoredException(CommandExceptionType type) {
		return type == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
				|| type == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException();
	}

	/** The command source of the client: feedback goes to the player's chat. */
	private record Source(class_310 client) implements FabricClientCommandSource {
		@Override
		public void sendFeedback(class_2561 message) {
			// With no player the feedback is printed to standard output, where Fabric adds it to
			// the chat HUD instead.
			class_746 player = client == null ? null : client.field_1724;
			if (player != null) player.method_7353(message, false);
			else System.out.println("[chat] " + message.getString());
		}

		@Override
		public void sendError(class_2561 message) {
			sendFeedback(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
		}

		@Override
		public class_310 getClient() {
			return client;
		}

		@Override
		public class_746 getPlayer() {
			return client.field_1724;
		}

		@Override
		public class_638 getWorld() {
			return client.field_1687;
		}
	}
}
