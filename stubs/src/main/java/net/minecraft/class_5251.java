// Stand-in for Minecraft's text.TextColor (plain, see README).
package net.minecraft;

public class class_5251 {
	public int method_27716() { return 0; } // getRgb
	public static class_5251 method_27717(int a0) { return null; } // fromRgb
}
