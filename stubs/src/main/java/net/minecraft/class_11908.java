// Stand-in for Minecraft's client.input.KeyInput (a key event: key code, scancode, modifier bits) (plain, see README).
package net.minecraft;

/** A key event. Modifier bits are GLFW's: 1 shift, 2 control, 4 alt, 8 super. */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) { // key, scancode, modifiers
	public boolean method_74239() { return (comp_4797 & 1) != 0; } // hasShift
	public boolean method_74240() { return (comp_4797 & 2) != 0; } // hasCtrl
	public boolean hasAlt() { return (comp_4797 & 4) != 0; }
	public boolean isEscape() { return comp_4795 == 256; }
	public boolean isEnter() { return comp_4795 == 257 || comp_4795 == 335; }
}
