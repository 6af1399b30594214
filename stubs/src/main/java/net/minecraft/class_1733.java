// Stand-in for Minecraft's screen.ShulkerBoxScreenHandler (plain, see README).
package net.minecraft;

public class class_1733 {
}
