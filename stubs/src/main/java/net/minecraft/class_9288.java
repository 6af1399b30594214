// Stand-in for Minecraft's net.minecraft.component.type.ContainerComponent (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** The slots of a container item (shulker box, chest...), empty stacks included. */
public final class class_9288 {
	public static final class_9288 field_49334 = new class_9288(List.of()); // DEFAULT

	private final List<class_1799> stacks;

	private class_9288(List<class_1799> stacks) {
		this.stacks = stacks;
	}

	/**
	 * No slot limit is checked here, unlike Minecraft, whose component throws for more than 256
	 * slots; trimming trailing empty slots does as the game does.
	 */
	public static class_9288 method_57493(List<class_1799> stacks) { // fromStacks
		List<class_1799> copy = new ArrayList<>();
		for (class_1799 s : stacks) copy.add(s.method_7972());
		int n = copy.size();
		while (n > 0 && copy.get(n - 1).method_7960()) n--;
		return n == 0 ? field_49334 : new class_9288(List.copyOf(copy.subList(0, n)));
	}

	List<class_1799> stacks() {
		return stacks;
	}

	public Stream<class_1799> method_59712() { // streamNonEmpty
		return stacks.stream().filter(s -> !s.method_7960()).map(class_1799::method_7972);
	}

	public Iterable<class_1799> method_59714() { // iterateNonEmpty
		return () -> method_59712().iterator();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9288 c && class_1799.stacksEqual(stacks, c.stacks);
	}

	@Override
	public int hashCode() {
		return class_1799.listHashCode(stacks);
	}
}
