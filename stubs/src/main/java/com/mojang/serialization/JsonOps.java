// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.JsonOps (working replacement, see README).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** DynamicOps over gson's JsonElement: numbers, strings and booleans are primitives, lists arrays, maps objects. */
public class JsonOps implements DynamicOps<JsonElement> {
	/**
	 * DataFixerUpper's JsonOps also offers a COMPRESSED instance. This stub has only this
	 * uncompressed one.
	 */
	public static final JsonOps INSTANCE = new JsonOps();

	protected JsonOps() {
	}

	@Override
	public JsonElement empty() {
		return JsonNull.INSTANCE;
	}

	@Override
	public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
		if (input instanceof JsonObject) return convertMap(outOps, input);
		if (input instanceof JsonArray) return convertList(outOps, input);
		if (input == null || input instanceof JsonNull) return outOps.empty();
		JsonPrimitive primitive = input.getAsJsonPrimitive();
		if (primitive.isString()) return outOps.createString(primitive.getAsString());
		if (primitive.isBoolean()) return outOps.createBoolean(primitive.getAsBoolean());
		BigDecimal value = primitive.getAsBigDecimal();
		try {
			long l = value.longValueExact();
			if ((byte) l == l) return outOps.createByte((byte) l);
			if ((short) l == l) return outOps.createShort((short) l);
			if ((int) l == l) return outOps.createInt((int) l);
			return outOps.createLong(l);
		} catch (ArithmeticException e) {
			double d = value.doubleValue();
			if ((float) d == d) return outOps.createFloat((float) d);
			return outOps.createDouble(d);
		}
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isNumber()) return DataResult.success(primitive.getAsNumber());
			if (primitive.isBoolean()) return DataResult.success(primitive.getAsBoolean() ? 1 : 0);
		}
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public JsonElement createNumeric(Number i) {
		return new JsonPrimitive(i);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isBoolean()) return DataResult.success(primitive.getAsBoolean());
			if (primitive.isNumber()) return DataResult.success(primitive.getAsNumber().byteValue() != 0);
		}
		return DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public JsonElement createBoolean(boolean value) {
		return new JsonPrimitive(value);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive && primitive.isString()) {
			return DataResult.success(primitive.getAsString());
		}
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	@Override
	public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
		if (!(list instanceof JsonArray) && list != empty()) {
			return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
		}
		JsonArray result = new JsonArray();
		if (list != empty()) result.addAll(list.getAsJsonArray());
		result.add(value);
		return DataResult.success(result);
	}

	@Override
	public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
		if (!(map instanceof JsonObject) && map != empty()) {
			return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
		}
		if (!(key instanceof JsonPrimitive primitive) || !primitive.isString()) {
			return DataResult.error(() -> "key is not a string: " + key, map);
		}
		JsonObject output = new JsonObject();
		if (map != empty()) {
			for (Map.Entry<String, JsonElement> entry : map.getAsJsonObject().entrySet()) {
				output.add(entry.getKey(), entry.getValue());
			}
		}
		output.add(key.getAsString(), value);
		return DataResult.success(output);
	}

	@Override
	public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
		if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a JSON object: " + input);
		return DataResult.success(object.entrySet().stream().map(entry -> Pair.of(
				(JsonElement) new JsonPrimitive(entry.getKey()),
				entry.getValue() instanceof JsonNull ? null : entry.getValue())));
	}

	@Override
	public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
		if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a JSON object: " + input);
		return DataResult.success(new MapLike<>() {
			@Override
			public JsonElement get(JsonElement key) {
				return get(key.getAsString());
			}

			@Override
			public JsonElement get(String key) {
				JsonElement element = object.get(key);
				return element instanceof JsonNull ? null : element;
			}

			@Override
			public Stream<Pair<JsonElement, JsonElement>> entries() {
				return object.entrySet().stream().map(e -> Pair.of(new JsonPrimitive(e.getKey()), e.getValue()));
			}

			@Override
			public String toString() {
				return "MapLike[" + object + "]";
			}
		});
	}

	@Override
	public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
		JsonObject result = new JsonObject();
		map.forEach(p -> result.add(p.getFirst().getAsString(), p.getSecond()));
		return result;
	}

	@Override
	public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
		if (input instanceof JsonArray array) {
			return DataResult.success(StreamSupport.stream(array.spliterator(), false)
					.map(e -> e instanceof JsonNull ? null : e));
		}
		return DataResult.error(() -> "Not a json array: " + input);
	}

	@Override
	public JsonElement createList(Stream<JsonElement> input) {
		JsonArray result = new JsonArray();
		input.forEach(result::add);
		return result;
	}

	@Override
	public JsonElement remove(JsonElement input, String key) {
		if (input instanceof JsonObject object) {
			JsonObject result = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				if (!entry.getKey().equals(key)) result.add(entry.getKey(), entry.getValue());
			}
			return result;
		}
		return input;
	}

	@Override
	public String toString() {
		return "JSON";
	}
}
