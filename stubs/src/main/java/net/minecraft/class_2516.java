// Stand-in for Minecraft's net.minecraft.nbt.NbtShort (plain, see README).
package net.minecraft;

import java.util.Optional;

public record class_2516(short value) implements class_2520 {
	@Override public byte method_10711() { return 2; }
	@Override public class_2516 method_10707() { return this; }
	@Override public Optional<Number> method_68659() { return Optional.of(value); }
	@Override public String toString() { return value + "s"; }
}
