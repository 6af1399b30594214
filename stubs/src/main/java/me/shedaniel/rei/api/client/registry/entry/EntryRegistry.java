// Stand-in for REI's me.shedaniel.rei.api.client.registry.entry.EntryRegistry (plain, see README).
package me.shedaniel.rei.api.client.registry.entry;

import java.util.Collection;

import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.impl.HostReiRegistries;

/** The list of entries REI shows; an in-memory list here. */
public interface EntryRegistry {
	/**
	 * Always the one in-memory list here, not REI's managed registry.
	 */
	static EntryRegistry getInstance() {
		return HostReiRegistries.ENTRIES;
	}

	void addEntries(Collection<? extends EntryStack<?>> stacks);

	/** Re-applies the search filter to the entry list. */
	void refilter();
}
