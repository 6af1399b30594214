// Stand-in for Minecraft's screen.slot.Slot (plain, see README).
package net.minecraft;

public class class_1735 {
	public class_1263 field_7871; // inventory
	public int field_7872; // y
	public int field_7873; // x
	public int field_7874; // id
	public int method_34266() { return 0; } // getIndex
	public class_1799 method_7677() { return null; } // getStack
	public boolean method_7680(class_1799 a0) { return false; } // canInsert
	public boolean method_7681() { return false; } // hasStack
}
