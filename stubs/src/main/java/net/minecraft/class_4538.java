// Stand-in for Minecraft's net.minecraft.world.WorldView (plain, see README).
package net.minecraft;

public interface class_4538 extends class_1922 {
	class_6880<class_1959> method_23753(class_2338 pos); // getBiome
	class_5455 method_30349(); // getRegistryManager
	boolean method_8608(); // isClient
}
