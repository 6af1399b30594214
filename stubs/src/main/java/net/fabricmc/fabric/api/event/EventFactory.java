// Stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory (plain, see README).
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

import net.fabricmc.fabric.impl.base.event.ArrayBackedEvent;

/** Creates events whose invoker is built from the array of registered listeners. */
public final class EventFactory {
	private EventFactory() {
	}

	/**
	 * Fabric's other event factory overloads are absent here.
	 */
	public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
		return new ArrayBackedEvent<>(type, invokerFactory);
	}
}
