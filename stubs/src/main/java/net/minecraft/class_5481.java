// Stand-in for Minecraft's text.OrderedText (plain, see README).
package net.minecraft;

public class class_5481 {
	public static class_5481 field_26385; // EMPTY
	public static class_5481 method_30742(class_5481 a0, class_5481 a1) { return null; } // concat
}
