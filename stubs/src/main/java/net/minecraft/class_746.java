// Stand-in for Minecraft's client.network.ClientPlayerEntity (plain, see README).
package net.minecraft;

public class class_746 {
	public class_634 field_3944; // networkHandler
	public class_299 method_3130() { return null; } // getRecipeBook
	public boolean method_7290(boolean a0) { return false; } // dropSelectedItem
}
