// Stand-in for Minecraft's component.ComponentHolder (plain, see README).
package net.minecraft;

public class class_9322 {
	public boolean method_57826(class_9331 a0) { return false; } // contains
}
