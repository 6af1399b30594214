// Stand-in for Minecraft's client.gui.tooltip.Tooltip (plain, see README).
package net.minecraft;

import java.util.List;

/** A widget's tooltip: a text, wrapped to 170 px when shown. */
public class class_7919 {
	private final class_2561 content;

	private class_7919(class_2561 content) { this.content = content; }

	public static class_7919 method_47407(class_2561 content) { return new class_7919(content); } // of

	/** Host-facing: the tooltip's text. */
	public class_2561 hostContent() { return content; }

	public List<class_5481> method_47405(class_310 client) { // getLines
		// Unlike the game, this works without a client font and caches nothing.
		class_327 font = client != null && client.field_1772 != null ? client.field_1772 : new class_327();
		return font.method_1728(content, 170);
	}
}
