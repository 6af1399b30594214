// Stand-in for Minecraft's net.minecraft.registry.Registries (plain, see README).
package net.minecraft;

public class class_7923 {
	public static final class_7922<class_2248> field_41175 = new class_7922<>(class_7924.field_41254, class_2960.method_60656("air")); // BLOCK
	public static final class_7922<class_1792> field_41178 = new class_7922<>(class_7924.field_41197, class_2960.method_60656("air")); // ITEM
	public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.field_41225); // SOUND_EVENT
	public static final class_2378<class_2396<?>> field_41180 = new class_2378<>(class_7924.field_41210); // PARTICLE_TYPE
	public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(class_7924.field_41266, class_2960.method_60656("pig")); // ENTITY_TYPE
	public static final class_2378<class_9331<?>> field_49658 = new class_2378<>(class_7924.field_49659); // DATA_COMPONENT_TYPE

	private static boolean bootstrapped;

	/**
	 * Like Minecraft's bootstrap: loads the classes that register the game's constants (blocks, items,
	 * particle types, component types, sound events, entity types). Runs once, on the first look-up.
	 */
	static synchronized void bootstrap() {
		if (bootstrapped) return;
		bootstrapped = true;
		for (String name : new String[] {"class_2246", "class_1802", "class_2398", "class_9334", "class_3417", "class_1299"}) {
			try {
				Class.forName("net.minecraft." + name, true, class_7923.class.getClassLoader());
			} catch (ClassNotFoundException ignored) {
				// a domain not written yet
			}
		}
	}
}
