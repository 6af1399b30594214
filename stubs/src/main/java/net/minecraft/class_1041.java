// Stand-in for Minecraft's client.util.Window (plain, see README).
package net.minecraft;

/**
 * The game window: 960 x 540 pixels (framebuffer the same) with GUI scale 2, so screens get 480 x 270 scaled
 * pixels until someone changes the scale factor. There is no native window: the handle is 0.
 */
public class class_1041 {
	private int width;
	private int height;
	private int scaleFactor = 1;
	private int scaledWidth;
	private int scaledHeight;

	public class_1041(int width, int height, int scaleFactor) {
		this.width = width;
		this.height = height;
		method_15997(scaleFactor);
	}

	public long method_4490() { return 1L; } // getHandle (non-zero: GLFW calls on it answer "not initialised" and report nothing pressed)
	public int method_4480() { return width; } // getWidth
	public int method_4507() { return height; } // getHeight
	public int method_4489() { return width; } // getFramebufferWidth
	public int method_4506() { return height; } // getFramebufferHeight
	public int method_4486() { return scaledWidth; } // getScaledWidth
	public int method_4502() { return scaledHeight; } // getScaledHeight
	public int method_4495() { return scaleFactor; } // getScaleFactor

	/** Sets the GUI scale; the scaled size is the framebuffer size divided by it, rounded up. */
	public void method_15997(int scaleFactor) { // setScaleFactor
		// Factors below 1 become 1 here, while the game's Window stores the factor as given.
		this.scaleFactor = Math.max(1, scaleFactor);
		this.scaledWidth = (int) Math.ceil((double) width / this.scaleFactor);
		this.scaledHeight = (int) Math.ceil((double) height / this.scaleFactor);
	}

	/** As Minecraft: the largest scale up to {@code guiScale} (0 = no limit) leaving at least 320 x 240 scaled pixels. */
	public int method_4476(int guiScale, boolean forceUnicodeFont) { // calculateScaleFactor
		int i = 1;
		while (i != guiScale && i < width && i < height && width / (i + 1) >= 320 && height / (i + 1) >= 240) i++;
		if (forceUnicodeFont && i % 2 != 0) i++;
		return i;
	}

	/** Host-facing: resizes the window, keeping the scale factor. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		method_15997(scaleFactor);
	}
}
