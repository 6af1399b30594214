// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (plain, see README).
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * This stub does not override createByteList, createIntList or createLongList, so the DynamicOps
 * defaults build a class_2499 of single number tags. Minecraft's version builds a byte, int or
 * long array tag there.
 */
public class class_2509 implements DynamicOps<class_2520> {
	public static final class_2509 field_11560 = new class_2509(); // INSTANCE

	protected class_2509() {}

	@Override
	public class_2520 empty() {
		return class_2491.field_21033;
	}

	@Override
	public <U> U convertTo(DynamicOps<U> outOps, class_2520 input) {
		if (outOps == this) {
			@SuppressWarnings("unchecked") U same = (U) input;
			return same;
		}
		if (input instanceof class_2491) return outOps.empty();
		if (input instanceof class_2481 v) return outOps.createByte(v.value());
		if (input instanceof class_2516 v) return outOps.createShort(v.value());
		if (input instanceof class_2497 v) return outOps.createInt(v.value());
		if (input instanceof class_2503 v) return outOps.createLong(v.value());
		if (input instanceof class_2494 v) return outOps.createFloat(v.value());
		if (input instanceof class_2489 v) return outOps.createDouble(v.value());
		if (input instanceof class_2519 v) return outOps.createString(v.value());
		// Arrays go out through createList of single numbers here. Minecraft calls createByteList,
		// createIntList and createLongList, so an outOps that overrides those methods gets
		// different output from this stub.
		if (input instanceof class_2479 v) {
			Stream.Builder<U> b = Stream.builder();
			for (byte x : v.value()) b.add(outOps.createByte(x));
			return outOps.createList(b.build());
		}
		if (input instanceof class_2495 v) return outOps.createList(java.util.Arrays.stream(v.value()).mapToObj(outOps::createInt));
		if (input instanceof class_2501 v) return outOps.createList(java.util.Arrays.stream(v.value()).mapToObj(outOps::createLong));
		if (input instanceof class_2499 v) return outOps.createList(v.stream().map(e -> convertTo(outOps, e)));
		class_2487 c = (class_2487) input;
		return outOps.createMap(c.method_10541().stream()
				.map(k -> Pair.of(outOps.createString(k), convertTo(outOps, c.method_10580(k)))));
	}

	@Override
	public DataResult<Number> getNumberValue(class_2520 input) {
		Optional<Number> n = input.method_68659();
		return n.isPresent() ? DataResult.success(n.get()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public class_2520 createNumeric(Number i) {
		return new class_2489(i.doubleValue());
	}

	@Override public class_2520 createByte(byte value) { return new class_2481(value); }
	@Override public class_2520 createShort(short value) { return new class_2516(value); }
	@Override public class_2520 createInt(int value) { return new class_2497(value); }
	@Override public class_2520 createLong(long value) { return new class_2503(value); }
	@Override public class_2520 createFloat(float value) { return new class_2494(value); }
	@Override public class_2520 createDouble(double value) { return new class_2489(value); }
	@Override public class_2520 createBoolean(boolean value) { return new class_2481((byte) (value ? 1 : 0)); }

	@Override
	public DataResult<Boolean> getBooleanValue(class_2520 input) {
		Optional<Number> n = input.method_68659();
		return n.isPresent() ? DataResult.success(n.get().byteValue() != 0) : DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<String> getStringValue(class_2520 input) {
		return input instanceof class_2519 s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public class_2520 createString(String value) {
		return new class_2519(value);
	}

	@Override
	public DataResult<class_2520> mergeToList(class_2520 list, class_2520 value) {
		// Only a class_2499 or class_2491 is accepted as the target. Minecraft's version also
		// appends to byte, int and long array tags.
		if (!(list instanceof class_2499) && !(list instanceof class_2491)) return DataResult.error(() -> "mergeToList called with not a list: " + list);
		class_2499 out = list instanceof class_2499 l ? l.method_10707() : new class_2499();
		out.add(value);
		return DataResult.success(out);
	}

	@Override
	public DataResult<class_2520> mergeToMap(class_2520 map, class_2520 key, class_2520 value) {
		if (!(map instanceof class_2487) && !(map instanceof class_2491)) return DataResult.error(() -> "mergeToMap called with not a map: " + map);
		if (!(key instanceof class_2519 k)) return DataResult.error(() -> "key is not a string: " + key);
		// The copy goes through method_10553, which copies every nested value, so the result is
		// equal but costs more for big nested maps. Minecraft copies only the top level here and
		// in remove.
		class_2487 out = map instanceof class_2487 c ? c.method_10553() : new class_2487();
		out.method_10566(k.value(), value);
		return DataResult.success(out);
	}

	@Override
	public DataResult<Stream<Pair<class_2520, class_2520>>> getMapValues(class_2520 input) {
		if (!(input instanceof class_2487 c)) return DataResult.error(() -> "Not a map: " + input);
		return DataResult.success(c.method_10541().stream().map(k -> Pair.of(createString(k), c.method_10580(k))));
	}

	@Override
	public class_2520 createMap(Stream<Pair<class_2520, class_2520>> map) {
		class_2487 c = new class_2487();
		map.forEach(p -> c.method_10566(p.getFirst().method_68658().orElseThrow(() -> new IllegalArgumentException("key is not a string")), p.getSecond()));
		return c;
	}

	@Override
	public DataResult<Stream<class_2520>> getStream(class_2520 input) {
		if (input instanceof class_2499 l) return DataResult.success(List.copyOf(l).stream());
		if (input instanceof class_2479 a) {
			Stream.Builder<class_2520> b = Stream.builder();
			for (byte x : a.value()) b.add(new class_2481(x));
			return DataResult.success(b.build());
		}
		if (input instanceof class_2495 a) return DataResult.success(java.util.Arrays.stream(a.value()).mapToObj(class_2497::new));
		if (input instanceof class_2501 a) return DataResult.success(java.util.Arrays.stream(a.value()).mapToObj(class_2503::new));
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public class_2520 createList(Stream<class_2520> input) {
		class_2499 l = new class_2499();
		input.forEach(l::add);
		return l;
	}

	@Override
	public class_2520 remove(class_2520 input, String key) {
		if (!(input instanceof class_2487 c)) return input;
		class_2487 out = c.method_10553();
		out.method_10551(key);
		return out;
	}

	@Override
	public String toString() {
		return "NBT";
	}
}
