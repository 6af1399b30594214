// Stand-in for REI's me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry (plain, see README).
package me.shedaniel.rei.api.client.registry.entry;

import java.util.List;

import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/** Collapsible groups of entries; an in-memory record here. */
public interface CollapsibleEntryRegistry {
	void group(class_2960 id, class_2561 name, List<? extends EntryStack<?>> stacks);
}
