// Stand-in for REI's me.shedaniel.rei.api.common.util.EntryStacks (plain, see README).
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.class_1799;

/** Creates entry stacks. */
public final class EntryStacks {
	private EntryStacks() {
	}

	public static EntryStack<class_1799> of(class_1799 stack) {
		return new ItemEntry(stack);
	}

	private record ItemEntry(class_1799 stack) implements EntryStack<class_1799> {
		@Override
		public class_1799 getValue() {
			return stack;
		}
	}
}
