// Stand-in for Minecraft's net.minecraft.nbt.NbtElement (plain, see README).
package net.minecraft;

import java.util.Optional;

/** An NBT value; {@link #toString()} gives its SNBT form. */
public interface class_2520 {
	byte method_10711(); // getType

	class_2520 method_10707(); // copy

	default Optional<String> method_68658() { // asString
		return Optional.empty();
	}

	default Optional<Number> method_68659() { // asNumber
		return Optional.empty();
	}
}
