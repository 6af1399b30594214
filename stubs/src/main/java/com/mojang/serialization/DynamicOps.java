// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DynamicOps (working replacement, see README).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * How values of one format (JSON, NBT ...) are built and read: primitives, lists and maps. Implementations
 * provide the abstract methods; the rest are built on them.
 */
public interface DynamicOps<T> {
	/**
	 * Only part of DataFixerUpper's DynamicOps is declared here: its defaults such as listBuilder,
	 * mapBuilder, mergeToPrimitive and withEncoder are absent, so callers of those will not
	 * compile against this stub.
	 */
	T empty();

	<U> U convertTo(DynamicOps<U> outOps, T input);

	DataResult<Number> getNumberValue(T input);

	T createNumeric(Number i);

	DataResult<String> getStringValue(T input);

	T createString(String value);

	DataResult<T> mergeToList(T list, T value);

	DataResult<T> mergeToMap(T map, T key, T value);

	DataResult<Stream<Pair<T, T>>> getMapValues(T input);

	T createMap(Stream<Pair<T, T>> map);

	DataResult<Stream<T>> getStream(T input);

	T createList(Stream<T> input);

	T remove(T input, String key);

	default T emptyMap() {
		return createMap(Stream.empty());
	}

	default T emptyList() {
		return createList(Stream.empty());
	}

	default Number getNumberValue(T input, Number defaultValue) {
		return getNumberValue(input).result().orElse(defaultValue);
	}

	default T createByte(byte value) {
		return createNumeric(value);
	}

	default T createShort(short value) {
		return createNumeric(value);
	}

	default T createInt(int value) {
		return createNumeric(value);
	}

	default T createLong(long value) {
		return createNumeric(value);
	}

	default T createFloat(float value) {
		return createNumeric(value);
	}

	default T createDouble(double value) {
		return createNumeric(value);
	}

	default DataResult<Boolean> getBooleanValue(T input) {
		return getNumberValue(input).map(number -> number.byteValue() != 0);
	}

	default T createBoolean(boolean value) {
		return createByte((byte) (value ? 1 : 0));
	}

	default DataResult<T> mergeToList(T list, List<T> values) {
		DataResult<T> result = DataResult.success(list);
		for (T value : values) result = result.flatMap(r -> mergeToList(r, value));
		return result;
	}

	default DataResult<T> mergeToMap(T map, Map<T, T> values) {
		return mergeToMap(map, MapLike.forMap(values, this));
	}

	default DataResult<T> mergeToMap(T map, MapLike<T> values) {
		DataResult<T> result = DataResult.success(map);
		for (Pair<T, T> entry : (Iterable<Pair<T, T>>) values.entries()::iterator) {
			result = result.flatMap(r -> mergeToMap(r, entry.getFirst(), entry.getSecond()));
		}
		return result;
	}

	default DataResult<Consumer<BiConsumer<T, T>>> getMapEntries(T input) {
		return getMapValues(input).map(s -> c -> s.forEach(p -> c.accept(p.getFirst(), p.getSecond())));
	}

	default DataResult<MapLike<T>> getMap(T input) {
		return getMapValues(input).flatMap(s -> {
			try {
				return DataResult.success(MapLike.forMap(s.collect(Pair.toMap()), this));
			} catch (IllegalStateException e) {
				return DataResult.error(() -> "Error while building map: " + e.getMessage());
			}
		});
	}

	default DataResult<Consumer<Consumer<T>>> getList(T input) {
		return getStream(input).map(s -> s::forEach);
	}

	default DataResult<ByteBuffer> getByteBuffer(T input) {
		return getStream(input).flatMap(stream -> {
			List<T> list = stream.collect(Collectors.toList());
			if (list.stream().allMatch(element -> getNumberValue(element).result().isPresent())) {
				ByteBuffer buffer = ByteBuffer.wrap(new byte[list.size()]);
				for (int i = 0; i < list.size(); i++) buffer.put(i, getNumberValue(list.get(i)).result().get().byteValue());
				return DataResult.success(buffer);
			}
			return DataResult.error(() -> "Some elements are not bytes: " + input);
		});
	}

	default T createByteList(ByteBuffer input) {
		return createList(IntStream.range(0, input.capacity()).mapToObj(i -> createByte(input.get(i))));
	}

	default DataResult<IntStream> getIntStream(T input) {
		return getStream(input).flatMap(stream -> {
			List<T> list = stream.collect(Collectors.toList());
			if (list.stream().allMatch(element -> getNumberValue(element).result().isPresent())) {
				return DataResult.success(list.stream().mapToInt(element -> getNumberValue(element).result().get().intValue()));
			}
			return DataResult.error(() -> "Some elements are not ints: " + input);
		});
	}

	default T createIntList(IntStream input) {
		return createList(input.mapToObj(this::createInt));
	}

	default DataResult<LongStream> getLongStream(T input) {
		return getStream(input).flatMap(stream -> {
			List<T> list = stream.collect(Collectors.toList());
			if (list.stream().allMatch(element -> getNumberValue(element).result().isPresent())) {
				return DataResult.success(list.stream().mapToLong(element -> getNumberValue(element).result().get().longValue()));
			}
			return DataResult.error(() -> "Some elements are not longs: " + input);
		});
	}

	default T createLongList(LongStream input) {
		return createList(input.mapToObj(this::createLong));
	}

	default T createMap(Map<T, T> map) {
		return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
	}

	default DataResult<T> get(T input, String key) {
		return getGeneric(input, createString(key));
	}

	default DataResult<T> getGeneric(T input, T key) {
		return getMap(input).flatMap(map -> Optional.ofNullable(map.get(key)).map(DataResult::success)
				.orElseGet(() -> DataResult.error(() -> "No element " + key + " in the map " + input)));
	}

	default T set(T input, String key, T value) {
		return mergeToMap(input, createString(key), value).result().orElse(input);
	}

	default T update(T input, String key, Function<T, T> function) {
		return get(input, key).map(value -> set(input, key, function.apply(value))).result().orElse(input);
	}

	default <U> U convertList(DynamicOps<U> outOps, T input) {
		return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
	}

	default <U> U convertMap(DynamicOps<U> outOps, T input) {
		return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
				.map(e -> Pair.of(convertTo(outOps, e.getFirst()), convertTo(outOps, e.getSecond()))));
	}
}
