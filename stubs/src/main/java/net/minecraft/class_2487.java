// Stand-in for Minecraft's nbt.NbtCompound (plain, see README).
package net.minecraft;

public class class_2487 {
	public java.util.Set method_10541() { return null; } // getKeys
	public boolean method_10545(java.lang.String a0) { return false; } // contains
	public class_2520 method_10566(java.lang.String a0, class_2520 a1) { return null; } // put
	public void method_10569(java.lang.String a0, int a1) { } // putInt
	public class_2520 method_10580(java.lang.String a0) { return null; } // get
}
