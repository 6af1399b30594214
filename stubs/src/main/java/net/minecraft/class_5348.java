// Stand-in for Minecraft's text.StringVisitable (plain, see README).
package net.minecraft;

public class class_5348 {
	public java.util.Optional method_27658(class_5348.class_5246 a0, class_2583 a1) { return null; } // visit
}
