// Stand-in for Minecraft's client.network.ClientPlayerInteractionManager (plain, see README).
package net.minecraft;

public class class_636 {
	public class_1269 method_2896(class_746 a0, class_1268 a1, class_3965 a2) { return null; } // interactBlock
	public void method_2906(int a0, int a1, int a2, class_1713 a3, class_1657 a4) { } // clickSlot
	public void method_2912(int a0, class_10298 a1, boolean a2) { } // clickRecipe
	public void method_2925() { } // cancelBlockBreaking
}
