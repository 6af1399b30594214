// Stand-in for Minecraft's world.WorldView (plain, see README).
package net.minecraft;

public class class_4538 {
	public class_6880 method_23753(class_2338 a0) { return null; } // getBiome
	public class_5455 method_30349() { return null; } // getRegistryManager
	public boolean method_8608() { return false; } // isClient
}
