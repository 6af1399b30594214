// Stand-in for Minecraft's text.Text (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A text: own content (literal or translatable), a style and appended siblings. */
public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
	@Override
	default String getString() { return class_5348.super.getString(); }

	class_2583 method_10866(); // getStyle

	class_7417 method_10851(); // getContent

	List<class_2561> method_10855(); // getSiblings

	@Override
	default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) { // visit
		class_2583 own = method_10866().method_27702(style);
		Optional<T> r = method_10851().method_27660(visitor, own);
		if (r.isPresent()) return r;
		for (class_2561 sibling : method_10855()) {
			r = sibling.method_27658(visitor, own);
			if (r.isPresent()) return r;
		}
		return Optional.empty();
	}

	@Override
	default <T> Optional<T> method_27657(class_5348.class_5245<T> visitor) { // visit
		Optional<T> r = method_10851().method_27659(visitor);
		if (r.isPresent()) return r;
		for (class_2561 sibling : method_10855()) {
			r = sibling.method_27657(visitor);
			if (r.isPresent()) return r;
		}
		return Optional.empty();
	}

	default class_5250 method_27661() { // copy
		return new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866());
	}

	/** The text as styled code points, with "§" codes applied to the style. */
	default class_5481 method_30937() { // asOrderedText
		List<class_5481> parts = new ArrayList<>();
		method_27658((style, s) -> {
			if (!s.isEmpty()) parts.add(visitor -> class_5223.visitFormatted(s, style, style, visitor));
			return Optional.empty();
		}, class_2583.field_24360);
		return class_5481.method_30744(parts);
	}

	static class_5250 method_43470(String string) { return class_5250.method_43477(class_8828.method_54232(string)); } // literal

	static class_5250 method_43471(String key) { return class_5250.method_43477(new class_2588(key, null, new Object[0])); } // translatable

	static class_5250 method_43469(String key, Object... args) { return class_5250.method_43477(new class_2588(key, null, args)); } // translatable

	static class_5250 method_48321(String key, String fallback) { // translatableWithFallback
		return class_5250.method_43477(new class_2588(key, fallback, new Object[0]));
	}

	static class_5250 method_48322(String key, String fallback, Object... args) { // translatableWithFallback
		return class_5250.method_43477(new class_2588(key, fallback, args));
	}

	static class_5250 method_43473() { return class_5250.method_43477(class_8828.field_39005); } // empty
}
