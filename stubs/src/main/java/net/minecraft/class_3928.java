// Stand-in for Minecraft's client.gui.screen.world.LevelLoadingScreen (plain, see README).
package net.minecraft;

public class class_3928 {
}
