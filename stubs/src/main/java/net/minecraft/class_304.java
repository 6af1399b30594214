// Stand-in for Minecraft's client.option.KeyBinding (plain, see README).
package net.minecraft;

public class class_304 {
	public boolean method_1415() { return false; } // isUnbound
	public boolean method_1417(int a0, int a1) { return false; } // matchesKey
	public void method_1422(class_3675.class_306 a0) { } // setBoundKey
	public java.lang.String method_1423() { return null; } // getCategory
	public static void method_1426() { } // updateKeysByCode
	public java.lang.String method_1428() { return null; } // getBoundKeyTranslationKey
	public class_3675.class_306 method_1429() { return null; } // getDefaultKey
	public java.lang.String method_1431() { return null; } // getTranslationKey
	public boolean method_1433(int a0) { return false; } // matchesMouse
	public boolean method_1434() { return false; } // isPressed
	public boolean method_1436() { return false; } // wasPressed
	public class_2561 method_16007() { return null; } // getBoundKeyLocalizedText
	/** Stand-in for UNKNOWN. */
	public static class class_11900 {
	}
}
