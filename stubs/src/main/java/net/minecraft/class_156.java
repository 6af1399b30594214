// Stand-in for Minecraft's util.Util (plain, see README).
package net.minecraft;

public class class_156 {
	public static class_156.class_158 method_668() { return null; } // getOperatingSystem
	/** Stand-in for net/minecraft/util/Util$OperatingSystem. */
	public static class class_158 {
		public void method_60932(java.nio.file.Path a0) { } // open
		public void method_670(java.lang.String a0) { } // open
	}
}
