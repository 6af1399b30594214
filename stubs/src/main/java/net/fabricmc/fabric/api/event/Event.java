// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event (plain, see README).
package net.fabricmc.fabric.api.event;

/**
 * An event: listeners in registration order; {@link #invoker()} runs them all with the event's semantics.
 */
public abstract class Event<T> {
	protected volatile T invoker;

	public final T invoker() {
		return invoker;
	}

	/**
	 * Fabric also has phased registration; absent here.
	 */
	public abstract void register(T listener);
}
