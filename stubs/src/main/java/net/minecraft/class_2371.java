// Stand-in for Minecraft's net.minecraft.util.collection.DefaultedList (plain, see README).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
	private final List<E> delegate;
	private final E initialElement;

	protected class_2371(List<E> delegate, E initialElement) {
		this.delegate = delegate;
		this.initialElement = initialElement;
	}

	/** An empty list that grows. */
	public static <E> class_2371<E> method_10211() { return new class_2371<>(new ArrayList<>(), null); } // of

	/** A fixed-size list filled with the default element. */
	public static <E> class_2371<E> method_10213(int size, E defaultValue) { // ofSize
		// Backed by a growable ArrayList, so add and remove succeed and null is accepted; the
		// game's sized list uses Arrays.asList, where add and remove throw, and it rejects null
		// elements.
		List<E> list = new ArrayList<>(Collections.nCopies(size, defaultValue));
		return new class_2371<>(list, defaultValue);
	}

	@Override public E get(int index) { return delegate.get(index); }
	@Override public E set(int index, E element) { return delegate.set(index, element); }
	@Override public void add(int index, E element) { delegate.add(index, element); }
	@Override public E remove(int index) { return delegate.remove(index); }
	@Override public int size() { return delegate.size(); }

	@Override
	public void clear() {
		if (initialElement == null) delegate.clear();
		else for (int i = 0; i < size(); i++) set(i, initialElement);
	}
}
