// Stand-in for Minecraft's client.gui.widget.ClickableWidget (plain, see README).
package net.minecraft;

public class class_339 {
	public boolean field_22763; // active
	public boolean field_22764; // visible
	public void method_25348(double a0, double a1) { } // onClick
	public void method_25354(class_1144 a0) { } // playDownSound
	public void method_25355(class_2561 a0) { } // setMessage
	public class_2561 method_25369() { return null; } // getMessage
	public void method_37021(class_6382 a0) { } // appendDefaultNarrations
	public void method_47399(class_6382 a0) { } // appendClickableNarrations
	public void method_47400(class_7919 a0) { } // setTooltip
	public void method_48579(class_332 a0, int a1, int a2, float a3) { } // renderWidget
	public boolean method_49606() { return false; } // isHovered
	public void method_53533(int a0) { } // setHeight
}
