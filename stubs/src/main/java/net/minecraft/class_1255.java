// Stand-in for Minecraft's util.thread.ThreadExecutor (plain, see README).
package net.minecraft;

public class class_1255 {
	public boolean method_18854() { return false; } // isOnThread
}
