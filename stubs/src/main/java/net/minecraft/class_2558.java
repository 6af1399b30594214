// Stand-in for Minecraft's text.ClickEvent (plain, see README).
package net.minecraft;

/**
 * Only the run-command variant exists here, unlike Minecraft's ClickEvent.
 */
public interface class_2558 {
	/** Runs a command when clicked. */
	record class_10609(String command) implements class_2558 { // RunCommand
	}
}
