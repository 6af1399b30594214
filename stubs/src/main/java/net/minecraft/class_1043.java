// Stand-in for Minecraft's client.texture.NativeImageBackedTexture (plain, see README): a texture over a NativeImage; nothing is uploaded.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
	private final Supplier<String> nameSupplier;
	private class_1011 image;

	public class_1043(Supplier<String> nameSupplier, class_1011 image) {
		this.nameSupplier = nameSupplier;
		this.image = image;
	}

	public class_1043(Supplier<String> nameSupplier, int width, int height, boolean useStb) {
		this(nameSupplier, new class_1011(width, height, useStb));
	}

	public class_1011 method_4525() { // getImage
		return image;
	}

	public void method_4524() { // upload (no GPU in the stand-in)
	}

	@Override
	public void close() {
		if (image != null) {
			image.close();
			image = null;
		}
	}

	@Override
	public String toString() {
		return "NativeImageBackedTexture[" + nameSupplier.get() + "]";
	}
}
