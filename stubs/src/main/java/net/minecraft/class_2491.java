// Stand-in for Minecraft's net.minecraft.nbt.NbtEnd (plain, see README).
package net.minecraft;

public final class class_2491 implements class_2520 {
	public static final class_2491 field_21033 = new class_2491(); // INSTANCE

	private class_2491() {}

	@Override public byte method_10711() { return 0; }
	@Override public class_2491 method_10707() { return this; }
	@Override public String toString() { return "END"; }
}
