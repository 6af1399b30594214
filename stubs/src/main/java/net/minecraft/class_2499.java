// Stand-in for Minecraft's net.minecraft.nbt.NbtList (plain, see README).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
	private final List<class_2520> values = new ArrayList<>();

	public class_2499() {}

	@Override public byte method_10711() { return 9; }

	@Override
	public class_2499 method_10707() { // copy
		class_2499 l = new class_2499();
		for (class_2520 e : values) l.values.add(e.method_10707());
		return l;
	}

	@Override public int size() { return values.size(); }

	@Override public class_2520 get(int i) { return values.get(i); }

	public class_2520 method_10534(int i) { return values.get(i); } // get

	@Override
	public class_2520 set(int i, class_2520 e) {
		return values.set(i, e);
	}

	@Override
	public void add(int i, class_2520 e) {
		if (e == null || e instanceof class_2491) throw new IllegalArgumentException("Can't add " + e + " to a list");
		values.add(i, e);
	}

	@Override public class_2520 remove(int i) { return values.remove(i); }

	private Optional<class_2487> method_10602(int i) { // getCompound
		return i >= 0 && i < values.size() && values.get(i) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
	}

	public class_2487 method_68582(int i) { // getCompoundOrEmpty
		return method_10602(i).orElseGet(class_2487::new);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < values.size(); i++) b.append(i == 0 ? "" : ",").append(values.get(i));
		return b.append(']').toString();
	}
}
