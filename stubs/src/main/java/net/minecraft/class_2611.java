// Stand-in for Minecraft's net.minecraft.block.entity.EnderChestBlockEntity (plain, see README).
package net.minecraft;

/**
 * Has no lid animation or viewer counting, unlike Minecraft's EnderChestBlockEntity.
 */
public class class_2611 extends class_2586 {
	public class_2611(class_2338 pos, class_2680 state) {
		super(pos, state);
	}
}
