// Stand-in for Minecraft's client.gui.screen.Screen (plain, see README).
package net.minecraft;

public class class_437 {
	public class_2561 field_22785; // title
	public class_310 field_22787; // client
	public int field_22789; // width
	public int field_22790; // height
	public class_327 field_22793; // textRenderer
	public void method_25393() { } // tick
	public static java.util.List method_25408(class_310 a0, class_1799 a1) { return null; } // getTooltipFromItem
	public void method_25419() { } // close
	public void method_25420(class_332 a0, int a1, int a2, float a3) { } // renderBackground
	public boolean method_25421() { return false; } // shouldPause
	public void method_25423(class_310 a0, int a1, int a2) { } // init
	public void method_25426() { } // init
	public void method_25432() { } // removed
	public class_2561 method_25440() { return null; } // getTitle
	public class_364 method_37063(class_364 a0) { return null; } // addDrawableChild
	public void method_37066(class_364 a0) { } // remove
	public void method_41843() { } // clearAndInit
	public void method_48265(class_364 a0) { } // setInitialFocus
}
