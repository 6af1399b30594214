// Stand-in for Minecraft's client.gui.widget.ButtonWidget (plain, see README).
package net.minecraft;

public class class_4185 {
	public class_4185.class_7841 field_40754; // DEFAULT_NARRATION_SUPPLIER
	/** Stand-in for net/minecraft/client/gui/widget/ButtonWidget$PressAction. */
	public static class class_4241 {
	}
}
