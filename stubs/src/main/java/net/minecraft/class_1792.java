// Stand-in for Minecraft's item.Item (plain, see README).
package net.minecraft;

public class class_1792 {
	public class_9323 method_57347() { return null; } // getComponents
	public class_1799 method_7854() { return null; } // getDefaultStack
	public int method_7882() { return 0; } // getMaxCount
}
