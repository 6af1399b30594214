// Stand-in for Minecraft's client.input.MouseInput (a mouse button with modifier bits) (plain, see README).
package net.minecraft;

/** A mouse button (0 left, 1 right, 2 middle) and GLFW modifier bits. */
public record class_11910(int button, int comp_4797) { // button, modifiers
}
