// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Decoder (working replacement, see README).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Reads a value from the format of some DynamicOps. */
public interface Decoder<A> {
	/** The value read from {@code input} and what of the input is left over. */
	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decode(ops, input).map(Pair::getFirst);
	}
}
