// Stand-in for Minecraft's net.minecraft.screen.ScreenHandlerType (plain, see README).
package net.minecraft;

/**
 * Unlike Minecraft's ScreenHandlerType, this stub holds just an id and no handler factory.
 */
public class class_3917<T extends class_1703> {
	public static final class_3917<class_1707> field_18664 = new class_3917<>("generic_9x1"); // GENERIC_9X1
	public static final class_3917<class_1707> field_18665 = new class_3917<>("generic_9x2"); // GENERIC_9X2
	public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3"); // GENERIC_9X3
	public static final class_3917<class_1707> field_18666 = new class_3917<>("generic_9x4"); // GENERIC_9X4
	public static final class_3917<class_1707> field_18667 = new class_3917<>("generic_9x5"); // GENERIC_9X5
	public static final class_3917<class_1707> field_17327 = new class_3917<>("generic_9x6"); // GENERIC_9X6
	public static final class_3917<class_1706> field_17329 = new class_3917<>("anvil"); // ANVIL

	private final String id;

	private class_3917(String id) { this.id = id; }

	@Override
	public String toString() { return "minecraft:" + id; }
}
