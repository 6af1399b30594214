// Stand-in for Minecraft's text.MutableText (plain, see README).
package net.minecraft;

public class class_5250 {
	public class_5250 method_10852(class_2561 a0) { return null; } // append
	public class_5250 method_10862(class_2583 a0) { return null; } // setStyle
	public class_5250 method_27692(class_124 a0) { return null; } // formatted
	public class_5250 method_27693(java.lang.String a0) { return null; } // append
	public class_5250 method_27694(java.util.function.UnaryOperator a0) { return null; } // styled
	public class_5250 method_27695(class_124[] a0) { return null; } // formatted
	public class_5250 method_27696(class_2583 a0) { return null; } // fillStyle
	public class_5250 method_54663(int a0) { return null; } // withColor
}
