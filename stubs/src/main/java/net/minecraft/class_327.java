// Stand-in for Minecraft's client.font.TextRenderer (plain, see README).
package net.minecraft;

public class class_327 {
	public int field_2000; // fontHeight
	public int method_1727(java.lang.String a0) { return 0; } // getWidth
	public java.util.List method_1728(class_5348 a0, int a1) { return null; } // wrapLines
	public java.lang.String method_27523(java.lang.String a0, int a1) { return null; } // trimToWidth
	public int method_27525(class_5348 a0) { return 0; } // getWidth
	public int method_30880(class_5481 a0) { return 0; } // getWidth
}
