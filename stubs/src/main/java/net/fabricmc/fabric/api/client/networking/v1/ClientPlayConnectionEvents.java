// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents (plain, see README).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** Joining a server (play phase ready) and leaving it. */
public final class ClientPlayConnectionEvents {
	private ClientPlayConnectionEvents() {
	}

	/**
	 * Fabric API's class also has an INIT event, which this stub lacks; only JOIN and DISCONNECT
	 * exist here.
	 */
	public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
			callbacks -> (handler, sender, client) -> {
				for (Join callback : callbacks) callback.onPlayReady(handler, sender, client);
			});

	public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
			callbacks -> (handler, client) -> {
				for (Disconnect callback : callbacks) callback.onPlayDisconnect(handler, client);
			});

	@FunctionalInterface
	public interface Join {
		void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
	}

	@FunctionalInterface
	public interface Disconnect {
		void onPlayDisconnect(class_634 handler, class_310 client);
	}
}
