// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec (working replacement, see README).
package com.mojang.serialization;

/** Encoder and decoder of one type; implementations provide {@code encode} and {@code decode}. */
public interface Codec<A> extends Encoder<A>, Decoder<A> {
}
