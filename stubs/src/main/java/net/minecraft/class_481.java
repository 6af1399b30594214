// Stand-in for Minecraft's client.gui.screen.ingame.CreativeInventoryScreen (plain, see README).
package net.minecraft;

public class class_481 {
}
