// Stand-in for Minecraft's net.minecraft.item.TridentItem (plain, see README).
package net.minecraft;

/**
 * No overrides here; the game's trident is thrown when released.
 */
public class class_1835 extends class_1792 {
	public class_1835(class_1792.class_1793 settings) {
		super(settings);
	}
}
