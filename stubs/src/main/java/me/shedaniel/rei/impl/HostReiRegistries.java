// Stand-in for REI's registries behind EntryRegistry/CollapsibleEntryRegistry (host side, plain, see README).
package me.shedaniel.rei.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Host-facing: the in-memory entry list and collapsible groups REI would show, and {@link #reload} that runs
 * the plugins' registration as REI's reload does.
 */
public final class HostReiRegistries {
	public static final Entries ENTRIES = new Entries();
	public static final Groups GROUPS = new Groups();
	/** True while {@link #reload} runs the plugins. */
	public static volatile boolean reloading;

	private HostReiRegistries() {
	}

	/** Runs registerEntries, then registerCollapsibleEntries of each plugin, in the given order. */
	public static void reload(List<? extends REIClientPlugin> plugins) {
		reloading = true;
		try {
			// Only these two plugin stages run here, entries before collapsible groups; REI's
			// reload also runs its other registration stages, such as categories and displays.
			for (REIClientPlugin plugin : plugins) plugin.registerEntries(ENTRIES);
			for (REIClientPlugin plugin : plugins) plugin.registerCollapsibleEntries(GROUPS);
		} finally {
			reloading = false;
		}
	}

	/** The entry list: what was added, in order, and how often it was refiltered. */
	public static final class Entries implements EntryRegistry {
		private final List<EntryStack<?>> entries = new ArrayList<>();
		private int refilters;

		@Override
		public synchronized void addEntries(Collection<? extends EntryStack<?>> stacks) {
			entries.addAll(stacks);
		}

		@Override
		public synchronized void refilter() {
			// Only counts the call here and filters nothing, whereas REI re-applies its search
			// filter to the shown list.
			refilters++;
		}

		public synchronized List<EntryStack<?>> entries() {
			return Collections.unmodifiableList(new ArrayList<>(entries));
		}

		public synchronized int refilters() {
			return refilters;
		}
	}

	/** A collapsible group as registered. */
	public record Group(class_2960 id, class_2561 name, List<EntryStack<?>> stacks) {
	}

	/** The collapsible groups, in registration order. */
	public static final class Groups implements CollapsibleEntryRegistry {
		private final List<Group> groups = new ArrayList<>();

		@Override
		public synchronized void group(class_2960 id, class_2561 name, List<? extends EntryStack<?>> stacks) {
			groups.add(new Group(id, name, List.copyOf(stacks)));
		}

		public synchronized List<Group> groups() {
			return Collections.unmodifiableList(new ArrayList<>(groups));
		}
	}
}
