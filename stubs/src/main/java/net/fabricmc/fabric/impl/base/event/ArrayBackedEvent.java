// Stand-in for Fabric API's net.fabricmc.fabric.impl.base.event.ArrayBackedEvent (plain, see README).
package net.fabricmc.fabric.impl.base.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.Event;

/** Keeps the listeners in an array; each {@code register} appends one and rebuilds the invoker. */
public final class ArrayBackedEvent<T> extends Event<T> {
	private final Function<T[], T> invokerFactory;
	private T[] handlers;

	@SuppressWarnings("unchecked")
	public ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
		this.invokerFactory = invokerFactory;
		this.handlers = (T[]) Array.newInstance(type, 0);
		this.invoker = invokerFactory.apply(handlers);
	}

	@Override
	public synchronized void register(T listener) {
		Objects.requireNonNull(listener, "Tried to register a null listener!");
		handlers = Arrays.copyOf(handlers, handlers.length + 1);
		handlers[handlers.length - 1] = listener;
		invoker = invokerFactory.apply(handlers);
	}

	/** Host-facing: the registered listeners in order. */
	public List<T> listeners() {
		return List.of(handlers);
	}
}
