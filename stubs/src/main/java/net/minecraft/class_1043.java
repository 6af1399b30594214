// Stand-in for Minecraft's client.texture.NativeImageBackedTexture (plain, see README).
package net.minecraft;

public class class_1043 {
	public void method_4524() { } // upload
	public class_1011 method_4525() { return null; } // getImage
}
