// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Encoder (working replacement, see README).
package com.mojang.serialization;

/** Turns a value into the format of some DynamicOps. */
public interface Encoder<A> {
	/** Encodes {@code input} onto {@code prefix} (usually {@code ops.empty()}). */
	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops, ops.empty());
	}
}
