// Stand-in for Minecraft's client.texture.TextureManager (plain, see README).
package net.minecraft;

public class class_1060 {
	public void method_4615(class_2960 a0) { } // destroyTexture
	public void method_4616(class_2960 a0, class_1044 a1) { } // registerTexture
}
