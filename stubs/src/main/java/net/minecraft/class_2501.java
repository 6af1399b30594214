// Stand-in for Minecraft's net.minecraft.nbt.NbtLongArray (plain, see README).
package net.minecraft;

import java.util.Arrays;

public record class_2501(long[] value) implements class_2520 {
	@Override public byte method_10711() { return 12; }
	@Override public class_2501 method_10707() { return new class_2501(value.clone()); }

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2501 a && Arrays.equals(a.value, value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("[L;");
		for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]).append("L");
		return b.append(']').toString();
	}
}
