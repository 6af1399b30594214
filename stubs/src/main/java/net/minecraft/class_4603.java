// Stand-in for Minecraft's net.minecraft.client.gui.hud.InGameOverlayRenderer (plain, see README): only the class, as OverlayMixin targets it.
package net.minecraft;

public class class_4603 {
}
