// Stand-in for Minecraft's client.gui.screen.ingame.GenericContainerScreen (plain, see README).
package net.minecraft;

public class class_476 {
}
