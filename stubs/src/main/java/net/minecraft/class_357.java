// Stand-in for Minecraft's client.gui.widget.SliderWidget (plain, see README).
package net.minecraft;

public class class_357 {
	public double field_22753; // value
	public void method_25344() { } // applyValue
	public void method_25346() { } // updateMessage
}
