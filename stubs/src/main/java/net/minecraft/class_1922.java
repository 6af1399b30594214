// Stand-in for Minecraft's net.minecraft.world.BlockView (plain, see README).
package net.minecraft;

public interface class_1922 extends class_5539 {
	class_2680 method_8320(class_2338 pos); // getBlockState
	class_2586 method_8321(class_2338 pos); // getBlockEntity
}
