// Stand-in for Minecraft's screen.PlayerScreenHandler (plain, see README).
package net.minecraft;

public class class_1723 {
}
