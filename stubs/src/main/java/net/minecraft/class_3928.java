// Stand-in for Minecraft's client.gui.screen.world.LevelLoadingScreen (plain, see README).
package net.minecraft;

/** The screen shown while a world loads; it has no content and cannot be closed with Escape. */
public class class_3928 extends class_437 {
	public class_3928() {
		super(class_2561.method_43473());
	}

	@Override
	public boolean method_25422() { return false; } // shouldCloseOnEsc

	@Override
	public boolean method_25421() { return false; } // shouldPause
}
