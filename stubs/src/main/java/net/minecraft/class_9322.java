// Stand-in for Minecraft's net.minecraft.component.ComponentHolder (plain, see README).
package net.minecraft;

public interface class_9322 {
	class_9323 method_57353(); // getComponents

	default <T> T method_58694(class_9331<? extends T> type) { // get
		return method_57353().method_58694(type);
	}

	default <T> T method_58695(class_9331<? extends T> type, T fallback) { // getOrDefault
		return method_57353().method_58695(type, fallback);
	}

	default boolean method_57826(class_9331<?> type) { // contains
		return method_57353().method_57832(type);
	}
}
