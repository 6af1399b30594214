// Stand-in for Minecraft's net.minecraft.nbt.NbtCompound (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

public final class class_2487 implements class_2520 {
	private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
	/**
	 * LinkedHashMap keeps keys in insertion order, so method_10541, the SNBT keys before sorting
	 * and the binary writer in class_2507 all see keys in the order they were put. Minecraft's
	 * compound uses a HashMap, whose key order is not set.
	 */
	private final Map<String, class_2520> entries = new LinkedHashMap<>();

	public class_2487() {}

	@Override public byte method_10711() { return 10; }

	public class_2487 method_10553() { // copy
		class_2487 c = new class_2487();
		entries.forEach((k, v) -> c.entries.put(k, v.method_10707()));
		return c;
	}

	@Override public class_2520 method_10707() { return method_10553(); } // copy

	public Set<String> method_10541() { return entries.keySet(); } // getKeys

	public int method_10546() { return entries.size(); } // getSize

	public boolean method_33133() { return entries.isEmpty(); } // isEmpty

	public boolean method_10545(String key) { return entries.containsKey(key); } // contains

	public class_2520 method_10580(String key) { return entries.get(key); } // get

	public class_2520 method_10566(String key, class_2520 value) { // put
		if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
		return entries.put(key, value);
	}

	public void method_10551(String key) { entries.remove(key); } // remove

	public void method_10569(String key, int value) { entries.put(key, new class_2497(value)); } // putInt

	public void method_10582(String key, String value) { entries.put(key, new class_2519(value)); } // putString

	public void method_10556(String key, boolean value) { entries.put(key, new class_2481((byte) (value ? 1 : 0))); } // putBoolean

	private Optional<String> method_10558(String key) { // getString
		class_2520 e = entries.get(key);
		return e == null ? Optional.empty() : e.method_68658();
	}

	public String method_68564(String key, String fallback) { // getString
		return method_10558(key).orElse(fallback);
	}

	private Optional<Integer> method_10550(String key) { // getInt
		class_2520 e = entries.get(key);
		return e == null ? Optional.empty() : e.method_68659().map(Number::intValue);
	}

	public int method_68083(String key, int fallback) { // getInt
		return method_10550(key).orElse(fallback);
	}

	private Optional<class_2487> method_10562(String key) { // getCompound
		return entries.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
	}

	public class_2487 method_68568(String key) { // getCompoundOrEmpty
		return method_10562(key).orElseGet(class_2487::new);
	}

	private Optional<class_2499> method_10554(String key) { // getList
		return entries.get(key) instanceof class_2499 l ? Optional.of(l) : Optional.empty();
	}

	public class_2499 method_68569(String key) { // getListOrEmpty
		return method_10554(key).orElseGet(class_2499::new);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2487 c && c.entries.equals(entries);
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}

	/** SNBT with the keys in sorted order, so equal compounds print alike. */
	@Override
	public String toString() {
		List<String> keys = new ArrayList<>(entries.keySet());
		Collections.sort(keys);
		StringBuilder b = new StringBuilder("{");
		for (String k : keys) {
			if (b.length() > 1) b.append(',');
			b.append(SIMPLE_KEY.matcher(k).matches() ? k : class_2519.method_10706(k)).append(':').append(entries.get(k));
		}
		return b.append('}').toString();
	}
}
