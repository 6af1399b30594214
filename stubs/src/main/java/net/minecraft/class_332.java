// Stand-in for Minecraft's client.gui.DrawContext (plain, see README).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws nothing: records what the mod draws (texts, fills, items, textures, tooltips) with its position after
 * the matrix stack, so the host can print it ({@link #hostRecords()}, {@link #hostLines()}).
 */
public class class_332 {
	/** One drawn thing; positions are in scaled screen pixels after the matrices. */
	public record Entry(int order, String kind, int x1, int y1, int x2, int y2, int color, int color2, String text,
			boolean hidden) {
		@Override
		public String toString() {
			String rect = "(" + x1 + "," + y1 + ")-(" + x2 + "," + y2 + ")";
			String at = "(" + x1 + "," + y1 + ")";
			String s = switch (kind) {
				case "text", "tooltip" -> kind + " " + at + " " + hex(color) + " \"" + text + "\"";
				case "fill", "border" -> kind + " " + rect + " " + hex(color);
				case "gradient" -> kind + " " + rect + " " + hex(color) + ".." + hex(color2);
				case "item" -> kind + " " + at + " " + text;
				default -> kind + " " + rect + " " + text;
			};
			return hidden ? s + " [clipped]" : s;
		}

		private static String hex(int c) { return String.format(Locale.ROOT, "#%08X", c); }
	}

	private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
	private final List<Entry> records = new ArrayList<>();
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final int width;
	private final int height;

	/** A context the size of the client window's scaled size. */
	public class_332() { this(-1, -1); }

	/** Host-facing: a context of a fixed scaled size (-1: the client window's). */
	public class_332(int scaledWidth, int scaledHeight) {
		this.width = scaledWidth;
		this.height = scaledHeight;
	}

	// ---- host-facing ----

	/** Host-facing: everything drawn so far, in drawing order. */
	public List<Entry> hostRecords() { return List.copyOf(records); }

	/** Host-facing: the visible (not clipped) records as lines, top to bottom, then left to right. */
	public List<String> hostLines() {
		List<String> out = new ArrayList<>();
		records.stream().filter(e -> !e.hidden())
				.sorted(Comparator.comparingInt(Entry::y1).thenComparingInt(Entry::x1).thenComparingInt(Entry::order))
				.forEach(e -> out.add(e.toString()));
		return out;
	}

	/** Host-facing: forgets the records. */
	public void hostClear() { records.clear(); }

	// ---- size, matrices, scissor ----

	public int method_51421() { // getScaledWindowWidth
		if (width >= 0) return width;
		class_310 mc = class_310.method_1551();
		return mc == null || mc.method_22683() == null ? 0 : mc.method_22683().method_4486();
	}

	public int method_51443() { // getScaledWindowHeight
		if (height >= 0) return height;
		class_310 mc = class_310.method_1551();
		return mc == null || mc.method_22683() == null ? 0 : mc.method_22683().method_4502();
	}

	public Matrix3x2fStack method_51448() { return matrices; } // getMatrices

	public void method_44379(int x1, int y1, int x2, int y2) { // enableScissor
		int[] r = rect(x1, y1, x2, y2);
		int[] top = scissors.peek();
		if (top != null) {
			r = new int[] {Math.max(r[0], top[0]), Math.max(r[1], top[1]), Math.min(r[2], top[2]), Math.min(r[3], top[3])};
			if (r[2] < r[0]) r[2] = r[0];
			if (r[3] < r[1]) r[3] = r[1];
		}
		scissors.push(r);
	}

	public void method_44380() { // disableScissor
		if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
		scissors.pop();
	}

	/** Starts a new layer over what is drawn so far (only ordering in the real game; nothing to record). */
	public void method_71048() {} // createNewRootLayer

	// ---- fills ----

	public void method_25294(int x1, int y1, int x2, int y2, int color) { // fill
		add("fill", x1, y1, x2, y2, color, 0, null);
	}

	public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) { // fillGradient
		add("gradient", x1, y1, x2, y2, colorStart, colorEnd, null);
	}

	public void method_73198(int x, int y, int width, int height, int color) { // drawStrokedRectangle
		add("border", x, y, x + width, y + height, color, 0, null);
	}

	// ---- text ----

	public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) { // drawText
		// shadow is ignored here: Minecraft also draws a darker copy of the text one pixel down
		// and to the right, and this stub records no such copy.
		if (text == null) return x;
		return text(font, class_124.method_539(text), font.method_1727(text), x, y, color);
	}

	public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) { // drawText
		return method_51430(font, text.method_30937(), x, y, color, shadow);
	}

	public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) { // drawText
		return text(font, class_327.plain(text), font.method_30880(text), x, y, color);
	}

	public int method_27535(class_327 font, class_2561 text, int x, int y, int color) { // drawTextWithShadow
		return method_51439(font, text, x, y, color, true);
	}

	public void method_25300(class_327 font, String text, int centerX, int y, int color) { // drawCenteredTextWithShadow
		method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
	}

	public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) { // drawCenteredTextWithShadow
		class_5481 o = text.method_30937();
		method_51430(font, o, centerX - font.method_30880(o) / 2, y, color, true);
	}

	/** Text whose colour has alpha 0 is not drawn, as in the game; empty text leaves no record. */
	private int text(class_327 font, String visible, int w, int x, int y, int color) {
		if (class_9848.method_61320(color) != 0 && !visible.isEmpty()) add("text", x, y, x + w, y + font.field_2000, color, 0, visible);
		return x + w;
	}

	// ---- items ----

	public void method_51427(class_1799 stack, int x, int y) { item(stack, x, y); } // drawItem

	public void method_51445(class_1799 stack, int x, int y) { item(stack, x, y); } // drawItemWithoutEntity

	private void item(class_1799 stack, int x, int y) {
		if (stack == null || stack.method_7960()) return;
		add("item", x, y, x + 16, y + 16, 0, 0, stack.method_7947() + " " + itemId(stack));
	}

	public void method_51431(class_327 font, class_1799 stack, int x, int y) { method_51432(font, stack, x, y, null); } // drawStackOverlay

	/** Draws the count (or the given label) at the slot's lower right, as the game does. */
	public void method_51432(class_327 font, class_1799 stack, int x, int y, String countLabel) { // drawStackOverlay
		// Only the count is recorded here, while Minecraft's stack overlay also draws the
		// durability bar of a damaged stack and the cooldown shade over the slot.
		if (stack == null || stack.method_7960()) return;
		if (stack.method_7947() != 1 || countLabel != null) {
			String s = countLabel == null ? String.valueOf(stack.method_7947()) : countLabel;
			method_51433(font, s, x + 19 - 2 - font.method_1727(s), y + 6 + 3, 0xFFFFFFFF, true);
		}
	}

	private static String itemId(class_1799 stack) {
		Object id = null;
		try {
			id = class_7923.field_41178.method_10221(stack.method_7909());
		} catch (RuntimeException ignored) {
			// no registry: fall back to the item itself
		}
		return String.valueOf(id != null ? id : stack.method_7909());
	}

	// ---- textures ----

	public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) { // drawTexture
		// u, v and the texture sizes are ignored, so this stub records only where the texture is
		// placed, while Minecraft draws the part of the texture that they select.
		add("texture", x, y, x + width, y + height, 0, 0, String.valueOf(texture));
	}

	public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
			int regionWidth, int regionHeight, int textureWidth, int textureHeight) { // drawTexture
		add("texture", x, y, x + width, y + height, 0, 0, String.valueOf(texture));
	}

	public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) { // drawGuiTexture
		add("sprite", x, y, x + width, y + height, 0, 0, String.valueOf(sprite));
	}

	public void method_70845(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) { // drawTexturedQuad
		add("texture", x1, y1, x2, y2, 0, 0, String.valueOf(texture));
	}

	// ---- tooltips (drawn at once, 12 px right of and 12 px above the point; one record per line) ----

	public void method_51438(class_327 font, class_2561 text, int x, int y) { // drawTooltip
		method_51434(font, List.of(text), x, y);
	}

	public void method_51434(class_327 font, List<class_2561> text, int x, int y) { // drawTooltip
		method_64038(font, text, Optional.empty(), x, y);
	}

	public void method_64038(class_327 font, List<class_2561> text, Optional<class_5632> data, int x, int y) { // drawTooltip
		List<class_5684> components = new ArrayList<>();
		for (class_2561 t : text) components.add(class_5684.method_32662(t.method_30937()));
		data.ifPresent(d -> components.add(components.isEmpty() ? 0 : 1, class_5684.method_32663(d)));
		tooltip(font, components, x, y);
	}

	public void method_51447(class_327 font, List<? extends class_5481> text, int x, int y) { // drawOrderedTooltip
		List<class_5684> components = new ArrayList<>();
		for (class_5481 t : text) components.add(class_5684.method_32662(t));
		tooltip(font, components, x, y);
	}

	@SuppressWarnings("unchecked")
	public void method_51446(class_327 font, class_1799 stack, int x, int y) { // drawItemTooltip
		List<class_2561> lines = (List<class_2561>) (List<?>) class_437.method_25408(class_310.method_1551(), stack);
		method_64038(font, lines, stack.method_32347(), x, y);
	}

	private void tooltip(class_327 font, List<class_5684> components, int x, int y) {
		if (components.isEmpty()) return;
		int w = 0;
		int h = components.size() == 1 ? -2 : 0;
		for (class_5684 c : components) {
			w = Math.max(w, c.method_32664(font));
			h += c.method_32661(font);
		}
		// The offset is fixed here, while Minecraft moves a tooltip that would leave the screen,
		// so this stub can record one that extends past the edge.
		int tx = x + 12;
		int ty = y - 12;
		class_8002.method_47946(this, tx, ty, w, h, null);
		inTooltip++;
		try {
			int cy = ty;
			for (int i = 0; i < components.size(); i++) {
				class_5684 c = components.get(i);
				c.method_32665(this, font, tx, cy);
				c.method_32666(font, tx, cy, w, h, this);
				cy += c.method_32661(font) + (i == 0 ? 2 : 0);
			}
		} finally {
			inTooltip--;
		}
	}

	private int inTooltip;

	// ---- recording ----

	private void add(String kind, int x1, int y1, int x2, int y2, int color, int color2, String text) {
		int[] r = rect(x1, y1, x2, y2);
		if ("text".equals(kind) && inTooltip > 0) kind = "tooltip";
		int[] clip = scissors.peek();
		// Only things wholly outside the scissor are marked clipped, and a partly covered one is
		// recorded in full, while Minecraft cuts off the covered part.
		boolean hidden = clip != null && (r[2] <= clip[0] || r[0] >= clip[2] || r[3] <= clip[1] || r[1] >= clip[3]);
		records.add(new Entry(records.size(), kind, r[0], r[1], r[2], r[3], color, color2, text, hidden));
	}

	/** The rectangle after the matrices, ordered so that (x1,y1) is the upper left corner. */
	private int[] rect(int x1, int y1, int x2, int y2) {
		Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
		Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
		int ax = Math.round(a.x), ay = Math.round(a.y), bx = Math.round(b.x), by = Math.round(b.y);
		return new int[] {Math.min(ax, bx), Math.min(ay, by), Math.max(ax, bx), Math.max(ay, by)};
	}
}
