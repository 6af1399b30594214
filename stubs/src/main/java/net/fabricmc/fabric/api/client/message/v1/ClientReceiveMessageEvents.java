// Stand-in for Fabric API's net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents (plain, see README).
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

/**
 * Messages arriving at the client. Order for a game message: ALLOW_GAME (stops at the first false; then
 * GAME_CANCELED runs and the message is dropped), MODIFY_GAME (each listener gets the previous result), GAME.
 * Chat messages likewise: ALLOW_CHAT, CHAT (or CHAT_CANCELED).
 */
public final class ClientReceiveMessageEvents {
	private ClientReceiveMessageEvents() {
	}

	public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
			listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> {
				for (AllowChat listener : listeners) {
					if (!listener.allowReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp)) {
						return false;
					}
				}
				return true;
			});

	public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class,
			listeners -> (message, overlay) -> {
				for (AllowGame listener : listeners) {
					if (!listener.allowReceiveGameMessage(message, overlay)) return false;
				}
				return true;
			});

	public static final Event<ModifyGame> MODIFY_GAME = EventFactory.createArrayBacked(ModifyGame.class,
			listeners -> (message, overlay) -> {
				for (ModifyGame listener : listeners) message = listener.modifyReceivedGameMessage(message, overlay);
				return message;
			});

	public static final Event<Chat> CHAT = EventFactory.createArrayBacked(Chat.class,
			listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> {
				for (Chat listener : listeners) {
					listener.onReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp);
				}
			});

	public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class,
			listeners -> (message, overlay) -> {
				for (Game listener : listeners) listener.onReceiveGameMessage(message, overlay);
			});

	public static final Event<ChatCanceled> CHAT_CANCELED = EventFactory.createArrayBacked(ChatCanceled.class,
			listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> {
				for (ChatCanceled listener : listeners) {
					listener.onReceiveChatMessageCanceled(message, signedMessage, sender, params, receptionTimestamp);
				}
			});

	public static final Event<GameCanceled> GAME_CANCELED = EventFactory.createArrayBacked(GameCanceled.class,
			listeners -> (message, overlay) -> {
				for (GameCanceled listener : listeners) listener.onReceiveGameMessageCanceled(message, overlay);
			});

	@FunctionalInterface
	public interface AllowChat {
		boolean allowReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
				class_2556.class_7602 params, Instant receptionTimestamp);
	}

	@FunctionalInterface
	public interface AllowGame {
		boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
	}

	@FunctionalInterface
	public interface ModifyGame {
		class_2561 modifyReceivedGameMessage(class_2561 message, boolean overlay);
	}

	@FunctionalInterface
	public interface Chat {
		void onReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
				class_2556.class_7602 params, Instant receptionTimestamp);
	}

	@FunctionalInterface
	public interface Game {
		void onReceiveGameMessage(class_2561 message, boolean overlay);
	}

	@FunctionalInterface
	public interface ChatCanceled {
		void onReceiveChatMessageCanceled(class_2561 message, class_7471 signedMessage, GameProfile sender,
				class_2556.class_7602 params, Instant receptionTimestamp);
	}

	@FunctionalInterface
	public interface GameCanceled {
		void onReceiveGameMessageCanceled(class_2561 message, boolean overlay);
	}
}
