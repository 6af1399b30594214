// Stand-in for Minecraft's entity.EntityAttachments (plain, see README).
package net.minecraft;

public class class_9066 {
	public class_243 method_55675(class_9064 a0, int a1, float a2) { return null; } // getPointNullable
}
