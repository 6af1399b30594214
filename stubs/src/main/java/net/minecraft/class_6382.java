// Stand-in for Minecraft's client.gui.screen.narration.NarrationMessageBuilder (plain, see README).
package net.minecraft;

/** Receives narration parts. The stand-in host has no narrator, so nothing ever collects them. */
public interface class_6382 {
}
