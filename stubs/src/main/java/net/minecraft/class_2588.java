// Stand-in for Minecraft's text.TranslatableTextContent (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A translation key with arguments; resolved through the current class_2477 language when visited. */
public final class class_2588 implements class_7417 {
	private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

	private final String key;
	private final String fallback;
	private final Object[] args;
	private class_2477 languageCache;
	private List<class_5348> translations = List.of();

	public class_2588(String key, String fallback, Object[] args) {
		this.key = key;
		this.fallback = fallback;
		// Null arguments become an empty array here, while Minecraft's TranslatableTextContent
		// keeps the array as given.
		this.args = args == null ? new Object[0] : args;
	}

	public String method_11022() { return key; } // getKey

	public String method_48323() { return fallback; } // getFallback

	public Object[] method_11023() { return args; } // getArgs

	private void updateTranslations() {
		class_2477 language = class_2477.method_10517();
		if (language == languageCache) return;
		languageCache = language;
		String translation = fallback != null ? language.method_4679(key, fallback) : language.method_48307(key);
		try {
			List<class_5348> parts = new ArrayList<>();
			forEachPart(translation, parts);
			translations = parts;
		} catch (IllegalArgumentException e) {
			translations = List.of(class_5348.method_29430(translation));
		}
	}

	private void forEachPart(String translation, List<class_5348> out) {
		Matcher m = ARG_FORMAT.matcher(translation);
		int next = 0;
		int pos = 0;
		while (m.find(pos)) {
			int start = m.start();
			int end = m.end();
			if (start > pos) {
				String lit = translation.substring(pos, start);
				if (lit.indexOf('%') != -1) throw new IllegalArgumentException(translation);
				out.add(class_5348.method_29430(lit));
			}
			String type = m.group(2);
			String whole = translation.substring(start, end);
			if ("%".equals(type) && "%%".equals(whole)) {
				out.add(class_5348.method_29430("%"));
			} else {
				if (!"s".equals(type)) throw new IllegalArgumentException(translation);
				String index = m.group(1);
				out.add(arg(index != null ? Integer.parseInt(index) - 1 : next++));
			}
			pos = end;
		}
		if (pos < translation.length()) {
			String rest = translation.substring(pos);
			if (rest.indexOf('%') != -1) throw new IllegalArgumentException(translation);
			out.add(class_5348.method_29430(rest));
		}
	}

	private class_5348 arg(int index) {
		if (index < 0 || index >= args.length) throw new IllegalArgumentException("argument " + index);
		Object o = args[index];
		if (o instanceof class_2561 t) return t;
		return class_5348.method_29430(String.valueOf(o));
	}

	@Override
	public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
		updateTranslations();
		for (class_5348 part : translations) {
			Optional<T> r = part.method_27658(visitor, style);
			if (r.isPresent()) return r;
		}
		return Optional.empty();
	}

	@Override
	public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
		updateTranslations();
		for (class_5348 part : translations) {
			Optional<T> r = part.method_27657(visitor);
			if (r.isPresent()) return r;
		}
		return Optional.empty();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2588 t && key.equals(t.key) && java.util.Objects.equals(fallback, t.fallback)
				&& Arrays.equals(args, t.args);
	}

	@Override
	public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

	@Override
	public String toString() {
		return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "")
				+ ", args=" + Arrays.toString(args) + "}";
	}
}
