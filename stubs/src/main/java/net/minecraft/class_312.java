// Stand-in for Minecraft's client.Mouse (plain, see README).
package net.minecraft;

public class class_312 {
	public double method_1603() { return (double) 0; } // getX
	public double method_1604() { return (double) 0; } // getY
}
