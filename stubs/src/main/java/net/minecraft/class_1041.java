// Stand-in for Minecraft's client.util.Window (plain, see README).
package net.minecraft;

public class class_1041 {
	public void method_15997(double a0) { } // setScaleFactor
	public int method_4476(int a0, boolean a1) { return 0; } // calculateScaleFactor
	public int method_4480() { return 0; } // getWidth
	public int method_4486() { return 0; } // getScaledWidth
	public int method_4489() { return 0; } // getFramebufferWidth
	public long method_4490() { return 0; } // getHandle
	public double method_4495() { return (double) 0; } // getScaleFactor
	public int method_4502() { return 0; } // getScaledHeight
	public int method_4506() { return 0; } // getFramebufferHeight
	public int method_4507() { return 0; } // getHeight
}
