// Stand-in for LWJGL's org.lwjgl.opengl.GL11 (plain, see README): no OpenGL natives or context here; the capabilities
// switched on and off and the depth function are kept as a GL context keeps them, nothing is drawn.
package org.lwjgl.opengl;

import java.util.HashSet;
import java.util.Set;

/**
 * Unknown capability or depth-function values are simply stored here, unlike OpenGL, which raises
 * GL_INVALID_ENUM.
 */
public final class GL11 {
	public static final int GL_DEPTH_TEST = 0x0B71;
	public static final int GL_LEQUAL = 0x0203;
	public static final int GL_ALWAYS = 0x0207;

	/** The context's state: the capabilities switched on, and the depth function (GL_LESS at the start). */
	private static final Set<Integer> ENABLED = new HashSet<>();
	private static int depthFunc = 0x0201;

	private GL11() {
	}

	public static void glEnable(int cap) {
		ENABLED.add(cap);
	}

	public static void glDisable(int cap) {
		ENABLED.remove(cap);
	}

	public static void glDepthFunc(int func) {
		depthFunc = func;
	}
}
