// Stand-in for Minecraft's util.Formatting (plain, see README).
package net.minecraft;

public class class_124 {
	public char method_36145() { return (char) 0; } // getCode
	public java.lang.Integer method_532() { return null; } // getColorValue
	public static java.lang.String method_539(java.lang.String a0) { return null; } // strip
	public boolean method_543() { return false; } // isColor
	public static class_124 method_544(char a0) { return null; } // byCode
}
