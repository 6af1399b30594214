// Stand-in for Minecraft's screen.AnvilScreenHandler (plain, see README).
package net.minecraft;

public class class_1706 {
	public boolean method_7625(java.lang.String a0) { return false; } // setNewItemName
}
