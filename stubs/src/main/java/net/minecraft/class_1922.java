// Stand-in for Minecraft's world.BlockView (plain, see README).
package net.minecraft;

public class class_1922 {
	public class_2680 method_8320(class_2338 a0) { return null; } // getBlockState
	public class_2586 method_8321(class_2338 a0) { return null; } // getBlockEntity
}
