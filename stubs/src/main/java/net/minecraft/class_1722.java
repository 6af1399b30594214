// Stand-in for Minecraft's screen.HopperScreenHandler (plain, see README).
package net.minecraft;

public class class_1722 {
}
