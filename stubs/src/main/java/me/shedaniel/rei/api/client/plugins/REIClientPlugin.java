// Stand-in for REI's me.shedaniel.rei.api.client.plugins.REIClientPlugin (plain, see README).
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;

/** The {@code rei_client} entrypoint. The host calls registerEntries, then registerCollapsibleEntries. */
public interface REIClientPlugin {
	default String getPluginProviderName() {
		return getClass().getSimpleName();
	}

	default void registerEntries(EntryRegistry registry) {
	}

	default void registerCollapsibleEntries(CollapsibleEntryRegistry registry) {
	}
}
