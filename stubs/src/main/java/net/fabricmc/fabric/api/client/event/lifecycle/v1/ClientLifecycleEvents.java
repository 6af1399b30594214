// Stand-in for Fabric API's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents (plain, see README).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

/** Client start and stop; the host fires CLIENT_STARTED after the entrypoints ran and CLIENT_STOPPING on quit. */
public final class ClientLifecycleEvents {
	private ClientLifecycleEvents() {
	}

	public static final Event<ClientStarted> CLIENT_STARTED = EventFactory.createArrayBacked(ClientStarted.class,
			callbacks -> client -> {
				for (ClientStarted callback : callbacks) callback.onClientStarted(client);
			});

	public static final Event<ClientStopping> CLIENT_STOPPING = EventFactory.createArrayBacked(ClientStopping.class,
			callbacks -> client -> {
				for (ClientStopping callback : callbacks) callback.onClientStopping(client);
			});

	@FunctionalInterface
	public interface ClientStarted {
		void onClientStarted(class_310 client);
	}

	@FunctionalInterface
	public interface ClientStopping {
		void onClientStopping(class_310 client);
	}
}
