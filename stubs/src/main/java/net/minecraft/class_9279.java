// Stand-in for Minecraft's net.minecraft.component.type.NbtComponent (plain, see README).
package net.minecraft;

/** Custom NBT data of a stack (the custom_data component). */
public final class class_9279 {
	private final class_2487 nbt;

	private class_9279(class_2487 nbt) {
		this.nbt = nbt;
	}

	public static class_9279 method_57456(class_2487 nbt) { // of
		return new class_9279(nbt.method_10553());
	}

	public class_2487 method_57461() { return nbt.method_10553(); } // copyNbt

	public boolean method_57458() { return nbt.method_33133(); } // isEmpty

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9279 c && c.nbt.equals(nbt);
	}

	@Override
	public int hashCode() {
		return nbt.hashCode();
	}

	@Override
	public String toString() {
		return nbt.toString();
	}
}
