// Stand-in for REI's me.shedaniel.rei.api.common.entry.EntryStack (plain, see README).
package me.shedaniel.rei.api.common.entry;

/** One entry of REI's list, wrapping a value (an item stack for the mod). */
public interface EntryStack<T> {
	T getValue();
}
