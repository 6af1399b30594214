// Stand-in for Minecraft's client.gui.screen.narration.NarrationMessageBuilder (plain, see README).
package net.minecraft;

public class class_6382 {
}
