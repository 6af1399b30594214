// Stand-in for Minecraft's client.option.SimpleOption (plain, see README).
package net.minecraft;

/** One option: a key and a value. */
public class class_7172<T> {
	private final String key;
	private T value;

	public class_7172(String key, T value) {
		this.key = key;
		this.value = value;
	}

	public T method_41753() { return value; } // getValue

	/**
	 * No validation or change callback, unlike Minecraft.
	 */
	public void method_41748(T value) { this.value = value; } // setValue

	@Override
	public String toString() { return key; }
}
