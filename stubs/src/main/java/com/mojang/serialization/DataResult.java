// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DataResult (working replacement, see README).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** The outcome of encoding or decoding: a value, or an error message with an optional partial value. */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
	/**
	 * Results here carry no lifecycle, unlike DataFixerUpper's DataResult, where success and error
	 * also record one and flatMap combines the lifecycles of both steps.
	 */
	static <R> DataResult<R> success(R result) {
		return new Success<>(result);
	}

	static <R> DataResult<R> error(Supplier<String> message) {
		return new Error<>(message, Optional.empty());
	}

	static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
		return new Error<>(message, Optional.of(partialResult));
	}

	/** The value; empty on error. */
	Optional<R> result();

	/** The error; empty on success. */
	Optional<Error<R>> error();

	/** The value, or the partial value of an error. */
	Optional<R> resultOrPartial();

	default R getOrThrow() {
		return getOrThrow(IllegalStateException::new);
	}

	<E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

	<T> DataResult<T> map(Function<? super R, ? extends T> function);

	<R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function);

	/** A success with {@code value}. */
	record Success<R>(R value) implements DataResult<R> {
		@Override
		public Optional<R> result() {
			return Optional.of(value);
		}

		@Override
		public Optional<Error<R>> error() {
			return Optional.empty();
		}

		@Override
		public Optional<R> resultOrPartial() {
			return Optional.of(value);
		}

		@Override
		public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) {
			return value;
		}

		@Override
		public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
			return new Success<>(function.apply(value));
		}

		@Override
		public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
			return function.apply(value);
		}

		@Override
		public String toString() {
			return "DataResult.Success[" + value + "]";
		}
	}

	/** An error with its message and, possibly, a partial value. */
	record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
		public String message() {
			return messageSupplier.get();
		}

		@Override
		public Optional<R> result() {
			return Optional.empty();
		}

		@Override
		public Optional<Error<R>> error() {
			return Optional.of(this);
		}

		@Override
		public Optional<R> resultOrPartial() {
			return partialValue;
		}

		@Override
		public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
			throw exceptionSupplier.apply(message());
		}

		@Override
		public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
			return new Error<>(messageSupplier, partialValue.map(function));
		}

		@Override
		public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
			if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
			DataResult<R2> second = function.apply(partialValue.get());
			Supplier<String> message = second.error()
					.<Supplier<String>>map(e -> () -> message() + "; " + e.message())
					.orElse(messageSupplier);
			return new Error<>(message, second.resultOrPartial());
		}

		@Override
		public String toString() {
			return "DataResult.Error['" + message() + "'" + partialValue.map(value -> ": " + value).orElse("") + "]";
		}
	}
}
