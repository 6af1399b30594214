// Stand-in for Minecraft's client.gui.screen.Overlay (plain, see README).
package net.minecraft;

/** A full-window overlay such as the resource reload splash. The stand-in host never shows one. */
public abstract class class_4071 implements class_4068 {
}
