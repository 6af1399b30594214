// Stand-in for Minecraft's net.minecraft.item.ShearsItem (plain, see README).
package net.minecraft;

/**
 * No overrides here; the game's shears also stop plant growth on use.
 */
public class class_1820 extends class_1792 {
	public class_1820(class_1792.class_1793 settings) {
		super(settings);
	}
}
