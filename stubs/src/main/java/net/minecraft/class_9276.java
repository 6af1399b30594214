// Stand-in for Minecraft's net.minecraft.component.type.BundleContentsComponent (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Copies the non-empty stacks it is given; unlike Minecraft's component, it works out no occupancy
 * fraction for the bundle.
 */
public final class class_9276 {
	public static final class_9276 field_49289 = new class_9276(List.of()); // DEFAULT

	private final List<class_1799> stacks;

	public class_9276(List<class_1799> stacks) {
		List<class_1799> copy = new ArrayList<>();
		for (class_1799 s : stacks) if (!s.method_7960()) copy.add(s.method_7972());
		this.stacks = List.copyOf(copy);
	}

	List<class_1799> stacks() {
		return stacks;
	}

	public boolean method_57429() { return stacks.isEmpty(); } // isEmpty

	public Stream<class_1799> method_59707() { // stream
		return stacks.stream().map(class_1799::method_7972);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9276 c && class_1799.stacksEqual(stacks, c.stacks);
	}

	@Override
	public int hashCode() {
		return class_1799.listHashCode(stacks);
	}
}
