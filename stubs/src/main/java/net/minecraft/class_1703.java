// Stand-in for Minecraft's screen.ScreenHandler (plain, see README).
package net.minecraft;

public class class_1703 {
	public class_2371 field_7761; // slots
	public int field_7763; // syncId
	public void method_34254(class_1799 a0) { } // setCursorStack
	public class_1799 method_34255() { return null; } // getCursorStack
	public int method_37421() { return 0; } // getRevision
	public class_1735 method_7611(int a0) { return null; } // getSlot
}
