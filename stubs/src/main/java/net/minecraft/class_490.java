// Stand-in for Minecraft's client.gui.screen.ingame.InventoryScreen (plain, see README).
package net.minecraft;

public class class_490 {
	public static void method_2486(class_332 a0, int a1, int a2, int a3, int a4, int a5, float a6, float a7, float a8, class_1309 a9) { } // drawEntity
}
