// Stand-in for Minecraft's text.Text (plain, see README).
package net.minecraft;

public class class_2561 {
	public class_7417 method_10851() { return null; } // getContent
	public class_5250 method_27661() { return null; } // copy
	public class_5481 method_30937() { return null; } // asOrderedText
	public static class_5250 method_43469(java.lang.String a0, java.lang.Object[] a1) { return null; } // translatable
	public static class_5250 method_43470(java.lang.String a0) { return null; } // literal
	public static class_5250 method_43471(java.lang.String a0) { return null; } // translatable
	public static class_5250 method_43473() { return null; } // empty
	public static class_5250 method_48321(java.lang.String a0, java.lang.String a1) { return null; } // translatableWithFallback
}
