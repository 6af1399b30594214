// Stand-in for Minecraft's text.OrderedText (plain, see README).
package net.minecraft;

import java.util.List;

/** Styled code points, handed one by one to a class_5224 visitor. */
@FunctionalInterface
public interface class_5481 {
	class_5481 field_26385 = visitor -> true; // EMPTY

	boolean accept(class_5224 visitor);

	static class_5481 method_30742(class_5481 first, class_5481 second) { // concat
		return visitor -> first.accept(visitor) && second.accept(visitor);
	}

	static class_5481 method_30744(List<class_5481> texts) { // concat
		List<class_5481> copy = List.copyOf(texts);
		return switch (copy.size()) {
			case 0 -> field_26385;
			case 1 -> copy.get(0);
			default -> visitor -> {
				for (class_5481 t : copy) if (!t.accept(visitor)) return false;
				return true;
			};
		};
	}
}
