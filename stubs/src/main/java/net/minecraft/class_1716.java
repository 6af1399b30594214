// Stand-in for Minecraft's screen.Generic3x3ContainerScreenHandler (plain, see README).
package net.minecraft;

public class class_1716 {
}
