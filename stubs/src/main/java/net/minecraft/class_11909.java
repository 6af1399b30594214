// Stand-in for Minecraft's client.gui.Click (a mouse click: scaled position and button) (plain, see README).
package net.minecraft;

/** A click at a position in scaled (GUI) pixels. */
public record class_11909(double comp_4798, double comp_4799, class_11910 buttonInfo) { // x, y, buttonInfo
	public int method_74245() { return buttonInfo.button(); } // button
	public int comp_4797() { return buttonInfo.comp_4797(); } // modifiers
	public boolean method_74239() { return (comp_4797() & 1) != 0; } // hasShift
	public boolean method_74240() { return (comp_4797() & 2) != 0; } // hasCtrl
}
