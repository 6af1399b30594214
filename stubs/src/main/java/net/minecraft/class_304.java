// Stand-in for Minecraft's client.option.KeyBinding (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A key binding: translation key, default and bound key, category, whether its key is held ({@link #method_1434})
 * and how many presses are not yet taken ({@link #method_1436}). Every binding made is known to the static
 * {@link #method_1420} (onKeyPressed) and {@link #method_1416} (setKeyPressed), which the keyboard and mouse call
 * with the key that went down or up.
 */
public class class_304 implements Comparable<class_304> {
	private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();
	private static final Map<class_3675.class_306, List<class_304>> KEY_TO_BINDINGS = new HashMap<>();

	private final String translationKey;
	private final class_3675.class_306 defaultKey;
	private final class_11900 category;
	public class_3675.class_306 field_1655; // boundKey
	private boolean pressed;
	private int timesPressed;

	public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
		this.translationKey = translationKey;
		this.field_1655 = this.defaultKey = type.method_1447(code);
		this.category = category;
		synchronized (KEYS_BY_ID) {
			class_304 previous = KEYS_BY_ID.put(translationKey, this);
			if (previous != null) {
				List<class_304> onKey = KEY_TO_BINDINGS.get(previous.field_1655);
				if (onKey != null) onKey.remove(previous);
			}
			KEY_TO_BINDINGS.computeIfAbsent(defaultKey, k -> new ArrayList<>()).add(this);
		}
	}

	public class_304(String translationKey, int code, class_11900 category) {
		this(translationKey, class_3675.class_307.field_1668, code, category);
	}

	/** One more press for every binding on {@code key}. */
	public static void method_1420(class_3675.class_306 key) { // onKeyPressed
		for (class_304 binding : bindingsOn(key)) binding.timesPressed++;
	}

	/** Marks every binding on {@code key} as held or released. */
	public static void method_1416(class_3675.class_306 key, boolean pressed) { // setKeyPressed
		for (class_304 binding : bindingsOn(key)) binding.method_23481(pressed);
	}

	/** Rebuilds the key-to-bindings lookup from the bound keys (after a rebinding). */
	public static void method_1426() { // updateKeysByCode
		synchronized (KEYS_BY_ID) {
			KEY_TO_BINDINGS.clear();
			for (class_304 binding : KEYS_BY_ID.values()) {
				KEY_TO_BINDINGS.computeIfAbsent(binding.field_1655, k -> new ArrayList<>()).add(binding);
			}
		}
	}

	/** Releases every binding and drops presses not yet taken (the client does this when a screen opens). */
	public static void unpressAll() {
		for (class_304 binding : all()) binding.reset();
	}

	/** Host-facing: the binding with this translation key, or null. */
	public static class_304 byId(String translationKey) {
		synchronized (KEYS_BY_ID) {
			return KEYS_BY_ID.get(translationKey);
		}
	}

	/** Host-facing: every binding made so far, in creation order. */
	public static Collection<class_304> all() {
		synchronized (KEYS_BY_ID) {
			return List.copyOf(KEYS_BY_ID.values());
		}
	}

	private static List<class_304> bindingsOn(class_3675.class_306 key) {
		synchronized (KEYS_BY_ID) {
			List<class_304> list = KEY_TO_BINDINGS.get(key);
			return list == null ? List.of() : List.copyOf(list);
		}
	}

	/** True once for each press not yet taken. */
	public boolean method_1436() { // wasPressed
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	/** Host-facing: one press of this binding alone (the `key NAME` verb; unbound bindings have no key to press). */
	public void hostPress() { timesPressed++; }

	public boolean method_1434() { return pressed; } // isPressed

	public void method_23481(boolean pressed) { this.pressed = pressed; } // setPressed

	private void reset() {
		timesPressed = 0;
		pressed = false;
	}

	public String method_1431() { return translationKey; } // getTranslationKey

	public class_11900 method_1423() { return category; } // getCategory

	public class_3675.class_306 method_1429() { return defaultKey; } // getDefaultKey

	public void method_1422(class_3675.class_306 boundKey) { this.field_1655 = boundKey; } // setBoundKey

	public String method_1428() { return field_1655.method_1441(); } // getBoundKeyTranslationKey

	public class_2561 method_16007() { return field_1655.method_27445(); } // getBoundKeyLocalizedText

	public boolean method_1415() { return field_1655.equals(class_3675.field_16237); } // isUnbound

	public boolean method_1427() { return field_1655.equals(defaultKey); } // isDefault

	/** Whether a key event is this binding's key (by key code, or by scancode for scancode bindings). */
	public boolean method_1417(class_11908 input) { // matchesKey
		if (input.comp_4795() == -1) {
			return field_1655.method_1442() == class_3675.class_307.field_1671 && field_1655.method_1444() == input.comp_4796();
		}
		return field_1655.method_1442() == class_3675.class_307.field_1668 && field_1655.method_1444() == input.comp_4795();
	}

	/** Whether a click is with this binding's mouse button. */
	public boolean method_1433(class_11909 click) { // matchesMouse
		return field_1655.method_1442() == class_3675.class_307.field_1672 && field_1655.method_1444() == click.method_74245();
	}

	@Override
	public int compareTo(class_304 other) {
		// Orders by translation key alone, whereas Minecraft's KeyBinding orders by category first
		// and then by the translated names.
		return translationKey.compareTo(other.translationKey);
	}

	/** A key binding category: an id, shown as "key.category.NAMESPACE.PATH". */
	public record class_11900(class_2960 comp_4879) { // id
		private static final List<class_11900> CATEGORIES = new ArrayList<>();

		/** Makes a category (and remembers it, once per id). */
		public static class_11900 method_74698(class_2960 id) { // create
			class_11900 category = new class_11900(id);
			synchronized (CATEGORIES) {
				if (!CATEGORIES.contains(category)) CATEGORIES.add(category);
			}
			return category;
		}

		public class_2561 method_74697() { // getLabel
			return class_2561.method_43471("key.category." + comp_4879.method_12836() + "." + comp_4879.method_12832());
		}
	}
}
