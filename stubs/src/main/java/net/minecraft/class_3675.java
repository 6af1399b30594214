// Stand-in for Minecraft's client.util.InputUtil (plain, see README).
package net.minecraft;

public class class_3675 {
	public static class_3675.class_306 field_16237; // UNKNOWN_KEY
	public static class_3675.class_306 method_15981(java.lang.String a0) { return null; } // fromTranslationKey
	public static class_3675.class_306 method_15985(int a0, int a1) { return null; } // fromKeyCode
	public static boolean method_15987(long a0, int a1) { return false; } // isKeyPressed
	/** Stand-in for net/minecraft/client/util/InputUtil$Key. */
	public static class class_306 {
		public class_3675.class_307 method_1442() { return null; } // getCategory
		public int method_1444() { return 0; } // getCode
		public class_2561 method_27445() { return null; } // getLocalizedText
	}
	/** Stand-in for net/minecraft/client/util/InputUtil$Type. */
	public static class class_307 {
		public class_3675.class_306 method_1447(int a0) { return null; } // createFromCode
	}
}
