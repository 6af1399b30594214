// Stand-in for Minecraft's client.texture.NativeImage (plain, see README): ARGB pixels held in memory, PNG decoded with ImageIO.
package net.minecraft;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
	private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

	private final int width;
	private final int height;
	private int[] pixels; // ARGB, row by row; null once closed

	/**
	 * useStb is ignored and the pixels always live in a Java array, where NativeImage allocates
	 * native memory.
	 */
	public class_1011(int width, int height, boolean useStb) {
		if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public static class_1011 method_4309(InputStream stream) throws IOException { // read
		return method_49277(stream.readAllBytes());
	}

	public static class_1011 method_49277(byte[] bytes) throws IOException { // read
		if (bytes.length < PNG_SIGNATURE.length) throw new IOException("Bad PNG Signature");
		for (int i = 0; i < PNG_SIGNATURE.length; i++) {
			if (bytes[i] != PNG_SIGNATURE[i]) throw new IOException("Bad PNG Signature");
		}
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
		if (img == null) throw new IOException("Could not load image");
		class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
		img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
		return out;
	}

	public int method_4307() { // getWidth
		return width;
	}

	public int method_4323() { // getHeight
		return height;
	}

	public int method_61940(int x, int y) { // getColorArgb
		return pixels()[index(x, y)];
	}

	public void method_61941(int x, int y, int argb) { // setColorArgb
		pixels()[index(x, y)] = argb;
	}

	public void method_4317(class_1011 image) { // copyFrom
		int[] src = image.pixels();
		int[] dst = pixels();
		// This copies the flat arrays, so when the widths differ the rows shift. NativeImage
		// copies row by row over the common width and height in that case.
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}

	/** Scales the rectangle (x, y, w, h) of this image onto the whole target image (bilinear). */
	public void method_4300(int x, int y, int w, int h, class_1011 target) { // resizeSubRectTo
		BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int[] p = pixels();
		for (int row = 0; row < h; row++) src.setRGB(0, row, w, 1, p, (y + row) * width + x, width);
		BufferedImage dst = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, target.width, target.height, null);
		g.dispose();
		dst.getRGB(0, 0, target.width, target.height, target.pixels(), 0, target.width);
	}

	@Override
	public void close() {
		pixels = null;
	}

	private int[] pixels() {
		if (pixels == null) throw new IllegalStateException("Image is not allocated.");
		return pixels;
	}

	private int index(int x, int y) {
		if (x < 0 || x >= width || y < 0 || y >= height) {
			throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
		}
		return y * width + x;
	}
}
