// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer (plain, see README).
package net.fabricmc.api;

/** The {@code client} entrypoint: the host calls {@link #onInitializeClient()} once at start. */
@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
