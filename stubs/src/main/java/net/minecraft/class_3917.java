// Stand-in for Minecraft's screen.ScreenHandlerType (plain, see README).
package net.minecraft;

public class class_3917 {
}
