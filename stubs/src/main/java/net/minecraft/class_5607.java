// Stand-in for Minecraft's client.model.TexturedModelData (plain, see README): model data with its texture size.
package net.minecraft;

public class class_5607 {
	private final class_5609 data;
	private final int width;
	private final int height;

	private class_5607(class_5609 data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public static class_5607 method_32110(class_5609 data, int width, int height) { // of
		return new class_5607(data, width, height);
	}

	public class_630 method_32109() { // createModel
		return data.method_32111().method_32112(width, height);
	}
}
