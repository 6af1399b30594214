// Stand-in for Minecraft's net.minecraft.registry.RegistryOps (plain, see README).
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

/** DynamicOps that forward to a delegate and carry the registries they were made for. */
public class class_6903<T> implements DynamicOps<T> {
	private final DynamicOps<T> delegate;
	private final class_7225.class_7874 registries;

	private class_6903(DynamicOps<T> delegate, class_7225.class_7874 registries) {
		this.delegate = delegate instanceof class_6903<T> r ? r.delegate : delegate;
		this.registries = registries;
	}

	public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 registries) { // of
		return new class_6903<>(delegate, registries);
	}

	/** The registries these ops were made for. */
	public class_7225.class_7874 registries() { return registries; }

	/** The wrapped ops. */
	public DynamicOps<T> delegate() { return delegate; }

	/**
	 * Unlike Minecraft's forwarding base, members not overridden here (list and map builders,
	 * compressMaps, getList and the like) use the DynamicOps defaults, not the delegate's own.
	 */
	@Override public T empty() { return delegate.empty(); }
	@Override public <U> U convertTo(DynamicOps<U> outOps, T input) { return delegate.convertTo(outOps, input); }
	@Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
	@Override public T createNumeric(Number i) { return delegate.createNumeric(i); }
	@Override public T createByte(byte value) { return delegate.createByte(value); }
	@Override public T createShort(short value) { return delegate.createShort(value); }
	@Override public T createInt(int value) { return delegate.createInt(value); }
	@Override public T createLong(long value) { return delegate.createLong(value); }
	@Override public T createFloat(float value) { return delegate.createFloat(value); }
	@Override public T createDouble(double value) { return delegate.createDouble(value); }
	@Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
	@Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
	@Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
	@Override public T createString(String value) { return delegate.createString(value); }
	@Override public DataResult<T> mergeToList(T list, T value) { return delegate.mergeToList(list, value); }
	@Override public DataResult<T> mergeToMap(T map, T key, T value) { return delegate.mergeToMap(map, key, value); }
	@Override public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
	@Override public T createMap(Stream<Pair<T, T>> map) { return delegate.createMap(map); }
	@Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
	@Override public T createList(Stream<T> input) { return delegate.createList(input); }
	@Override public T remove(T input, String key) { return delegate.remove(input, key); }

	@Override
	public String toString() {
		return "RegistryOps[" + delegate + "]";
	}
}
