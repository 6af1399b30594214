// Stand-in for Minecraft's client.render.GameRenderer (plain, see README).
package net.minecraft;

public class class_757 {
	public class_4184 method_19418() { return null; } // getCamera
	public void method_3198(class_4587 a0, float a1) { } // tiltViewWhenHurt
}
