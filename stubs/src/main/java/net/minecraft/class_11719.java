// Stand-in for Minecraft's text style sprite source (the font a style draws with; plain, see README).
package net.minecraft;

public interface class_11719 {
	/** A font given by its id. */
	record class_11721(class_2960 id) implements class_11719 {
		@Override
		public String toString() { return String.valueOf(id); }
	}
}
