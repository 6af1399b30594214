// Stand-in for Minecraft's text.HoverEvent (plain, see README).
package net.minecraft;

/**
 * Only item and text variants here; Minecraft's also shows entities.
 */
public interface class_2568 {
	/** Shows an item stack. */
	record class_10612(class_1799 item) implements class_2568 { // ShowItem
	}

	/** Shows a text. */
	record class_10613(class_2561 value) implements class_2568 { // ShowText
	}
}
