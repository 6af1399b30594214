// Stand-in for Minecraft's util.Hand (plain, see README).
package net.minecraft;

public class class_1268 {
}
