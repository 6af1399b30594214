// Stand-in for Minecraft's client.texture.NativeImage (plain, see README).
package net.minecraft;

public class class_1011 {
	public void method_4300(int a0, int a1, int a2, int a3, class_1011 a4) { } // resizeSubRectTo
	public int method_4307() { return 0; } // getWidth
	public static class_1011 method_4309(java.io.InputStream a0) { return null; } // read
	public void method_4317(class_1011 a0) { } // copyFrom
	public int method_4323() { return 0; } // getHeight
	public static class_1011 method_49277(byte[] a0) { return null; } // read
	public void method_61941(int a0, int a1, int a2) { } // setColorArgb
}
