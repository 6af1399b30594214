// Stand-in for Minecraft's item.ItemStack (plain, see README).
package net.minecraft;

public class class_1799 {
	public static com.mojang.serialization.Codec field_24671; // CODEC
	public static com.mojang.serialization.Codec field_49266; // OPTIONAL_CODEC
	public static class_1799 field_8037; // EMPTY
	public boolean method_31573(class_6862 a0) { return false; } // isIn
	public boolean method_31574(class_1792 a0) { return false; } // isOf
	public static boolean method_31577(class_1799 a0, class_1799 a1) { return false; } // areItemsAndComponentsEqual
	public java.util.Optional method_32347() { return null; } // getTooltipData
	public class_1799 method_46651(int a0) { return null; } // copyWithCount
	public void method_57366(class_9326 a0) { } // applyUnvalidatedChanges
	public java.lang.Object method_57379(class_9331 a0, java.lang.Object a1) { return null; } // set
	public class_9326 method_57380() { return null; } // getComponentChanges
	public java.lang.Object method_57381(class_9331 a0) { return null; } // remove
	public class_9323 method_58658() { return null; } // getDefaultComponents
	public class_1792 method_7909() { return null; } // getItem
	public int method_7914() { return 0; } // getMaxCount
	public int method_7919() { return 0; } // getDamage
	public float method_7924(class_2680 a0) { return (float) 0; } // getMiningSpeedMultiplier
	public class_1814 method_7932() { return null; } // getRarity
	public void method_7933(int a0) { } // increment
	public void method_7934(int a0) { } // decrement
	public int method_7936() { return 0; } // getMaxDamage
	public void method_7939(int a0) { } // setCount
	public boolean method_7942() { return false; } // hasEnchantments
	public int method_7947() { return 0; } // getCount
	public boolean method_7958() { return false; } // hasGlint
	public boolean method_7960() { return false; } // isEmpty
	public boolean method_7963() { return false; } // isDamageable
	public class_2561 method_7964() { return null; } // getName
	public class_1799 method_7972() { return null; } // copy
	public static boolean method_7973(class_1799 a0, class_1799 a1) { return false; } // areEqual
	public static boolean method_7984(class_1799 a0, class_1799 a1) { return false; } // areItemsEqual
}
