// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayNetworkHandler (plain, see README).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

public class class_634 extends class_8673 implements class_2602 {
	private final GameProfile profile;
	private final class_5455.class_6890 registryManager;
	private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
	private final class_637 commandSource = new class_637(this);

	/** Host-facing: the connection of the player with this profile, with the registries the server sent. */
	public class_634(GameProfile profile, class_5455.class_6890 registryManager) {
		this.profile = profile;
		this.registryManager = registryManager;
	}

	public GameProfile method_2877() { return profile; } // getProfile
	public class_5455.class_6890 method_29091() { return registryManager; } // getRegistryManager
	public class_637 method_2875() { return commandSource; } // getCommandSource
	public Collection<class_640> method_2880() { return Collections.unmodifiableCollection(playerList.values()); } // getPlayerList
	public class_640 method_2871(UUID uuid) { return playerList.get(uuid); } // getPlayerListEntry

	/** Host-facing: adds (or replaces) a tab-list entry. */
	public class_640 addPlayerListEntry(GameProfile profile, class_2561 displayName, int latency) {
		class_640 entry = new class_640(profile);
		entry.displayName = displayName;
		entry.latency = latency;
		playerList.put(profile.id(), entry);
		return entry;
	}

	/** Host-facing: removes a tab-list entry. */
	public void removePlayerListEntry(UUID uuid) { playerList.remove(uuid); }

	/** Runs ALLOW_CHAT, MODIFY_CHAT and CHAT, then prints "[to server] <message>". */
	public void method_45729(String message) { // sendChatMessage
		if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) {
			ClientSendMessageEvents.CHAT_CANCELED.invoker().onSendChatMessageCanceled(message);
			return;
		}
		message = ClientSendMessageEvents.MODIFY_CHAT.invoker().modifySendChatMessage(message);
		ClientSendMessageEvents.CHAT.invoker().onSendChatMessage(message);
		System.out.println("[to server] " + message);
	}

	/**
	 * Runs ALLOW_COMMAND, MODIFY_COMMAND and COMMAND; then a registered client command runs locally,
	 * anything else prints "[to server] /<command>".
	 */
	public void method_45730(String command) { // sendChatCommand
		if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) {
			ClientSendMessageEvents.COMMAND_CANCELED.invoker().onSendCommandMessageCanceled(command);
			return;
		}
		command = ClientSendMessageEvents.MODIFY_COMMAND.invoker().modifySendCommandMessage(command);
		ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
		// Fabric's client command API runs a matching client command here instead of sending it.
		if (net.fabricmc.fabric.impl.command.client.ClientCommandInternals.executeCommand(command)) return;
		System.out.println("[to server] /" + command);
	}

	private static class_746 player() { return class_310.method_1551().field_1724; }

	/** The chest menu types, by rows (1 to 6). */
	private static final List<class_3917<?>> CHESTS = List.of(class_3917.field_18664, class_3917.field_18665,
			class_3917.field_17326, class_3917.field_18666, class_3917.field_18667, class_3917.field_17327);

	/**
	 * The server opens a menu: an anvil menu, or a chest menu of its type's rows, becomes the player's current handler,
	 * its screen the client's.
	 */
	@Override
	public void method_17587(class_3944 packet) { // onOpenScreen
		class_746 p = player();
		int rows = CHESTS.indexOf(packet.method_17593()) + 1;
		if (p == null) return;
		if (packet.method_17593() == class_3917.field_17329) {
			class_1706 anvil = new class_1706(packet.method_17592(), p.method_31548());
			p.field_7512 = anvil;
			class_310.method_1551().method_1507(new class_471(anvil, p.method_31548(), packet.method_17594()));
			return;
		}
		// Any other menu type opens nothing in this stub, unlike Minecraft, which opens the
		// registered screen for every menu type.
		if (rows == 0) return;
		class_1707 menu = new class_1707(packet.method_17593(), packet.method_17592(), p.method_31548(), new class_1277(rows * 9), rows);
		p.field_7512 = menu;
		class_310.method_1551().method_1507(new class_476(menu, p.method_31548(), packet.method_17594()));
	}

	@Override
	public void method_11153(class_2649 packet) { // onInventory
		class_746 p = player();
		if (p == null) return;
		if (packet.comp_3837() == 0) p.field_7498.method_7610(packet.comp_3838(), packet.comp_3839(), packet.comp_3840());
		else if (packet.comp_3837() == p.field_7512.field_7763)
			p.field_7512.method_7610(packet.comp_3838(), packet.comp_3839(), packet.comp_3840());
	}

	@Override
	public void method_11109(class_2653 packet) { // onScreenHandlerSlotUpdate
		class_746 p = player();
		if (p == null) return;
		class_1703 handler = packet.method_11452() == 0 ? p.field_7498
				: packet.method_11452() == p.field_7512.field_7763 ? p.field_7512 : null;
		if (handler != null && packet.method_11450() >= 0 && packet.method_11450() < handler.field_7761.size())
			handler.method_7619(packet.method_11450(), packet.method_37439(), packet.method_11449());
	}

	@Override
	public void method_61187(class_9834 packet) { // onSetCursorItem
		class_746 p = player();
		if (p != null) p.field_7512.method_34254(packet.comp_2890());
	}

	/** A server sound plays at the player through the world (the stand-in's packet carries only the sound). */
	@Override
	public void method_11146(class_2767 packet) { // onPlaySound
		class_746 p = player();
		if (p != null) p.world.method_8486(p.method_23317(), p.method_23318(), p.method_23321(), packet.method_11894().comp_349(),
				class_3419.field_15250, 1f, 1f, false);
	}

	/** The server's action bar text goes straight to the HUD (no receive-message events). */
	@Override
	public void method_34076(class_5894 packet) { class_310.method_1551().field_1705.method_1758(packet.comp_2279(), false); } // onOverlayMessage

	@Override
	public void method_34083(class_5904 packet) { class_310.method_1551().field_1705.method_34004(packet.comp_2281()); } // onTitle

	@Override
	public void method_34082(class_5903 packet) { class_310.method_1551().field_1705.method_34002(packet.comp_2280()); } // onSubtitle
}
