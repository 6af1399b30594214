// Stand-in for Minecraft's component.type.ItemEnchantmentsComponent (plain, see README).
package net.minecraft;

public class class_9304 {
	public static class_9304 field_49385; // DEFAULT
	public java.util.Set method_57539() { return null; } // getEnchantmentEntries
	public boolean method_57543() { return false; } // isEmpty
	/** Stand-in for net/minecraft/component/type/ItemEnchantmentsComponent$Builder. */
	public static class class_9305 {
		public void method_57547(class_6880 a0, int a1) { } // set
		public class_9304 method_57549() { return null; } // build
	}
}
