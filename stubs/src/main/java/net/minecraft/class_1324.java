// Stand-in for Minecraft's entity.attribute.EntityAttributeInstance (plain, see README).
package net.minecraft;

public class class_1324 {
	public void method_26835(class_1322 a0) { } // addTemporaryModifier
	public boolean method_6196(class_2960 a0) { return false; } // hasModifier
	public boolean method_6200(class_2960 a0) { return false; } // removeModifier
}
