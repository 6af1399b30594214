// Stand-in for Minecraft's text.TextCodecs (plain, see README).
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The text codec in Minecraft's text format, for any DynamicOps: a plain literal is a string, anything else a map
 * with "text" or "translate" (+ "fallback", "with"), the style keys ("color", "bold", "italic", "underlined",
 * "strikethrough", "obfuscated", "click_event", "hover_event", "insertion", "font") and "extra" (siblings);
 * a list is its first text with the others appended.
 */
public final class class_8824 {
	private class_8824() {}

	public static final Codec<class_2561> field_46597 = new Codec<>() { // CODEC
		@Override
		public <T> DataResult<T> encode(class_2561 input, DynamicOps<T> ops, T prefix) {
			// The prefix is ignored and the bare value is returned, unlike the game's codec, which
			// merges into the prefix.
			return encodeText(input, ops);
		}

		@Override
		public <T> DataResult<Pair<class_2561, T>> decode(DynamicOps<T> ops, T input) {
			return decodeText(ops, input).map(t -> Pair.of(t, ops.empty()));
		}

		@Override
		public String toString() { return "TextCodecs.CODEC"; }
	};

	// ---- encoding ----

	private static <T> DataResult<T> encodeText(class_2561 text, DynamicOps<T> ops) {
		class_7417 content = text.method_10851();
		class_2583 style = text.method_10866();
		List<class_2561> siblings = text.method_10855();
		if (content instanceof class_8828 plain && style.method_10967() && siblings.isEmpty())
			return DataResult.success(ops.createString(plain.comp_737()));
		Map<String, T> map = new LinkedHashMap<>();
		if (content instanceof class_8828 plain) {
			map.put("text", ops.createString(plain.comp_737()));
		} else if (content instanceof class_2588 tr) {
			map.put("translate", ops.createString(tr.method_11022()));
			if (tr.method_48323() != null) map.put("fallback", ops.createString(tr.method_48323()));
			if (tr.method_11023().length > 0) {
				List<T> args = new ArrayList<>();
				for (Object arg : tr.method_11023()) {
					if (arg instanceof class_2561 t) {
						DataResult<T> r = encodeText(t, ops);
						if (r.result().isEmpty()) return r;
						args.add(r.result().get());
					} else if (arg instanceof Boolean b) {
						args.add(ops.createBoolean(b));
					} else if (arg instanceof Integer || arg instanceof Short || arg instanceof Byte) {
						args.add(ops.createInt(((Number) arg).intValue()));
					} else if (arg instanceof Long l) {
						args.add(ops.createLong(l));
					} else if (arg instanceof Float f) {
						args.add(ops.createFloat(f));
					} else if (arg instanceof Number n) {
						args.add(ops.createDouble(n.doubleValue()));
					} else {
						args.add(ops.createString(String.valueOf(arg)));
					}
				}
				map.put("with", ops.createList(args.stream()));
			}
		} else {
			// Keybind, score, selector, nbt and other contents give an error here, while the game
			// encodes them all.
			return DataResult.error(() -> "Unsupported text content: " + content);
		}
		DataResult<Boolean> styleResult = encodeStyle(style, ops, map);
		if (styleResult.result().isEmpty()) return styleResult.map(b -> ops.empty());
		if (!siblings.isEmpty()) {
			List<T> extra = new ArrayList<>();
			for (class_2561 s : siblings) {
				DataResult<T> r = encodeText(s, ops);
				if (r.result().isEmpty()) return r;
				extra.add(r.result().get());
			}
			map.put("extra", ops.createList(extra.stream()));
		}
		return DataResult.success(createMap(ops, map));
	}

	private static <T> DataResult<Boolean> encodeStyle(class_2583 style, DynamicOps<T> ops, Map<String, T> map) {
		if (style.method_10973() != null) map.put("color", ops.createString(style.method_10973().method_27721()));
		putBoolean(ops, map, "bold", style.rawBold());
		putBoolean(ops, map, "italic", style.rawItalic());
		putBoolean(ops, map, "underlined", style.rawUnderlined());
		putBoolean(ops, map, "strikethrough", style.rawStrikethrough());
		putBoolean(ops, map, "obfuscated", style.rawObfuscated());
		class_2558 click = style.method_10970();
		if (click instanceof class_2558.class_10609 run) {
			Map<String, T> m = new LinkedHashMap<>();
			m.put("action", ops.createString("run_command"));
			m.put("command", ops.createString(run.command()));
			map.put("click_event", createMap(ops, m));
		} else if (click != null) {
			// Only run_command is written; the game also encodes open_url, suggest_command,
			// copy_to_clipboard, change_page and its other click actions.
			return DataResult.error(() -> "Unsupported click event: " + click);
		}
		class_2568 hover = style.method_10969();
		if (hover instanceof class_2568.class_10613 show) {
			DataResult<T> value = encodeText(show.value(), ops);
			if (value.result().isEmpty()) return value.map(v -> false);
			Map<String, T> m = new LinkedHashMap<>();
			m.put("action", ops.createString("show_text"));
			m.put("value", value.result().get());
			map.put("hover_event", createMap(ops, m));
		} else if (hover instanceof class_2568.class_10612 item) {
			class_1799 stack = item.item();
			class_2960 id = stack == null || stack.method_7960() ? null : class_7923.field_41178.method_10221(stack.method_7909());
			// Only id and count are written, while the game's show_item also carries the stack's
			// components.
			if (id == null) return DataResult.error(() -> "Cannot encode item hover: " + stack);
			Map<String, T> m = new LinkedHashMap<>();
			m.put("action", ops.createString("show_item"));
			m.put("id", ops.createString(id.toString()));
			m.put("count", ops.createInt(stack.method_7947()));
			map.put("hover_event", createMap(ops, m));
		} else if (hover != null) {
			// A show_entity hover gives an error here, unlike the game.
			return DataResult.error(() -> "Unsupported hover event: " + hover);
		}
		if (style.method_10935() != null) map.put("insertion", ops.createString(style.method_10935()));
		if (style.method_27708() instanceof class_11719.class_11721 font)
			map.put("font", ops.createString(String.valueOf(font.id())));
		else if (style.method_27708() != null) return DataResult.error(() -> "Unsupported font: " + style.method_27708());
		return DataResult.success(true);
	}

	private static <T> void putBoolean(DynamicOps<T> ops, Map<String, T> map, String key, Boolean value) {
		if (value != null) map.put(key, ops.createBoolean(value));
	}

	private static <T> T createMap(DynamicOps<T> ops, Map<String, T> map) {
		return ops.createMap(map.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue())));
	}

	// ---- decoding ----

	private static <T> DataResult<class_2561> decodeText(DynamicOps<T> ops, T input) {
		Optional<String> string = ops.getStringValue(input).result();
		if (string.isPresent()) return DataResult.success(class_2561.method_43470(string.get()));
		Optional<Map<String, T>> map = readMap(ops, input);
		if (map.isPresent()) return decodeMap(ops, map.get());
		Optional<Stream<T>> list = ops.getStream(input).result();
		if (list.isPresent()) {
			List<T> items = list.get().toList();
			if (items.isEmpty()) return DataResult.error(() -> "Empty text list");
			class_5250 out = null;
			for (T item : items) {
				DataResult<class_2561> r = decodeText(ops, item);
				if (r.result().isEmpty()) return r;
				if (out == null) out = r.result().get().method_27661();
				else out.method_10852(r.result().get());
			}
			return DataResult.success(out);
		}
		return DataResult.error(() -> "Not a text: " + input);
	}

	private static <T> DataResult<class_2561> decodeMap(DynamicOps<T> ops, Map<String, T> map) {
		class_5250 text;
		if (map.containsKey("text")) {
			Optional<String> s = ops.getStringValue(map.get("text")).result();
			if (s.isEmpty()) return DataResult.error(() -> "\"text\" is not a string");
			text = class_2561.method_43470(s.get());
		} else if (map.containsKey("translate")) {
			Optional<String> key = ops.getStringValue(map.get("translate")).result();
			if (key.isEmpty()) return DataResult.error(() -> "\"translate\" is not a string");
			String fallback = map.containsKey("fallback") ? ops.getStringValue(map.get("fallback")).result().orElse(null) : null;
			List<Object> args = new ArrayList<>();
			if (map.containsKey("with")) {
				Optional<Stream<T>> with = ops.getStream(map.get("with")).result();
				if (with.isEmpty()) return DataResult.error(() -> "\"with\" is not a list");
				for (T arg : with.get().toList()) {
					DataResult<Object> r = decodeArgument(ops, arg);
					if (r.result().isEmpty()) return r.map(o -> null);
					args.add(r.result().get());
				}
			}
			text = class_2561.method_48322(key.get(), fallback, args.toArray());
		} else {
			// Maps with other content keys, such as keybind, score, selector or nbt, fail here,
			// while the game decodes them.
			return DataResult.error(() -> "Unsupported text content: " + map.keySet());
		}
		DataResult<class_2583> style = decodeStyle(ops, map);
		if (style.result().isEmpty()) return style.map(s -> null);
		text.method_10862(style.result().get());
		if (map.containsKey("extra")) {
			Optional<Stream<T>> extra = ops.getStream(map.get("extra")).result();
			if (extra.isEmpty()) return DataResult.error(() -> "\"extra\" is not a list");
			for (T item : extra.get().toList()) {
				DataResult<class_2561> r = decodeText(ops, item);
				if (r.result().isEmpty()) return r;
				text.method_10852(r.result().get());
			}
		}
		return DataResult.success(text);
	}

	private static <T> DataResult<Object> decodeArgument(DynamicOps<T> ops, T arg) {
		Optional<String> s = ops.getStringValue(arg).result();
		if (s.isPresent()) return DataResult.success(s.get());
		Optional<Number> n = ops.getNumberValue(arg).result();
		if (n.isPresent()) return DataResult.success(n.get());
		return decodeText(ops, arg).map(t -> t);
	}

	private static <T> DataResult<class_2583> decodeStyle(DynamicOps<T> ops, Map<String, T> map) {
		class_2583 style = class_2583.field_24360;
		if (map.containsKey("color")) {
			String c = ops.getStringValue(map.get("color")).result().orElse(null);
			class_5251 color = class_5251.method_27719(c);
			if (color == null) return DataResult.error(() -> "Invalid color: " + c);
			style = style.method_27703(color);
		}
		style = style.method_10982(readBoolean(ops, map, "bold")).method_10978(readBoolean(ops, map, "italic"))
				.method_30938(readBoolean(ops, map, "underlined")).method_36140(readBoolean(ops, map, "strikethrough"))
				.method_36141(readBoolean(ops, map, "obfuscated"));
		if (map.containsKey("click_event")) {
			Map<String, T> m = readMap(ops, map.get("click_event")).orElse(Map.of());
			String action = string(ops, m, "action");
			// Only run_command is read, while the game also accepts its other click actions.
			if (!"run_command".equals(action) || string(ops, m, "command") == null)
				return DataResult.error(() -> "Unsupported click event: " + action);
			style = style.method_10958(new class_2558.class_10609(string(ops, m, "command")));
		}
		if (map.containsKey("hover_event")) {
			Map<String, T> m = readMap(ops, map.get("hover_event")).orElse(Map.of());
			String action = string(ops, m, "action");
			if ("show_text".equals(action) && m.containsKey("value")) {
				DataResult<class_2561> value = decodeText(ops, m.get("value"));
				if (value.result().isEmpty()) return value.map(v -> null);
				style = style.method_10949(new class_2568.class_10613(value.result().get()));
			} else if ("show_item".equals(action) && string(ops, m, "id") != null) {
				class_2960 id = class_2960.method_12829(string(ops, m, "id"));
				// The item registry falls back to air's entry for an unknown id, so such an id
				// becomes an air stack instead of failing as in the game; null comes only if that
				// lookup also fails.
				class_1792 item = id == null ? null : class_7923.field_41178.method_63535(id);
				if (item == null) return DataResult.error(() -> "Unknown item: " + string(ops, m, "id"));
				int count = m.containsKey("count") ? ops.getNumberValue(m.get("count")).result().map(Number::intValue).orElse(1) : 1;
				style = style.method_10949(new class_2568.class_10612(new class_1799(item, count)));
			} else {
				// A show_entity hover is rejected here, unlike the game.
				return DataResult.error(() -> "Unsupported hover event: " + action);
			}
		}
		if (map.containsKey("insertion")) style = style.method_10975(string(ops, map, "insertion"));
		if (map.containsKey("font")) {
			class_2960 id = class_2960.method_12829(string(ops, map, "font"));
			if (id == null) return DataResult.error(() -> "Invalid font");
			style = style.method_27704(new class_11719.class_11721(id));
		}
		return DataResult.success(style);
	}

	private static <T> Boolean readBoolean(DynamicOps<T> ops, Map<String, T> map, String key) {
		return map.containsKey(key) ? ops.getBooleanValue(map.get(key)).result().orElse(null) : null;
	}

	private static <T> String string(DynamicOps<T> ops, Map<String, T> map, String key) {
		return map.containsKey(key) ? ops.getStringValue(map.get(key)).result().orElse(null) : null;
	}

	private static <T> Optional<Map<String, T>> readMap(DynamicOps<T> ops, T input) {
		return ops.getMapValues(input).result().map(stream -> {
			Map<String, T> out = new LinkedHashMap<>();
			stream.forEach(p -> ops.getStringValue(p.getFirst()).result().ifPresent(k -> out.put(k, p.getSecond())));
			return out;
		});
	}
}
