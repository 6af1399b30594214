// Stand-in for Minecraft's net.minecraft.item.ShovelItem (plain, see README).
package net.minecraft;

/**
 * No overrides here; the game's shovel flattens dirt paths on use.
 */
public class class_1821 extends class_1792 {
	public class_1821(class_1792.class_1793 settings) {
		super(settings);
	}
}
