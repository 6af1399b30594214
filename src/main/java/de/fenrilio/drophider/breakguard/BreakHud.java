/*
 * Draws a movable, scalable HUD panel for the held damageable tool showing its icon, name, a
 * durability bar, an optional threshold marker and an info text. render() only decides whether to
 * draw and then calls draw(), which the HUD editor can also call with preview=true to get sample
 * data. bounds(), width(), height() and tool() are recomputed on every call from the player's
 * current main hand and the static DropHiderConfig fields, so panel size and hitbox stay in step
 * frame by frame.
 */
package de.fenrilio.drophider.breakguard;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.hud.HudLook;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/** Verschiebbare HUD-Anzeige für Break-Guard: Werkzeug, Haltbarkeit und Warnschwelle. */
public final class BreakHud {
	/**
	 * Panel width used when no tool is shown; a real tool gets a width computed from its name and
	 * info text.
	 */
	public static final int W = 140;
	private static final int TOOL_H = 30;
	private static final int BAR_X = 30;

	private BreakHud() {}

	public static void render(class_332 g, class_9779 delta) {
		class_310 mc = class_310.method_1551();
		// Any one of these conditions hides the live panel: no player, the client's hide-HUD flag,
		// Break-Guard inactive, the panel disabled in config, or hidden through HudLook.
		if (mc.field_1724 == null || mc.field_1690.field_1842 || !BreakGuard.active() || !DropHiderConfig.breakHud
				|| HudLook.hidden("break")) {
			return;
		}
		// While the HUD edit screen is open, this live path draws nothing.
		if (mc.field_1755 instanceof HudEditScreen) return;
		draw(g, mc.field_1724, false);
	}

	/** Platzierte Hitbox in Bildschirmkoordinaten. {@code preview} = Testdaten für den Editor. */
	public static int[] bounds(class_310 mc, class_1657 player, boolean preview) {
		int h = height(player, preview);
		float s = DropHiderConfig.breakHudScale;
		int x = Math.round(DropHiderConfig.breakHudX * mc.method_22683().method_4486());
		int y = Math.round(DropHiderConfig.breakHudY * mc.method_22683().method_4502());
		// The position is a fraction of the scaled window size; the size is multiplied by the HUD
		// scale, and the height never drops below 10. Example: breakHudX 0.5 on a 960-wide window
		// gives x 480; at scale 1.5 an empty tool still gets a height of round(10 × 1.5) = 15.
		return new int[]{x, y, Math.round(width(mc, player, preview) * s), Math.round(Math.max(10, h) * s)};
	}

	private static int width(class_310 mc, class_1657 player, boolean preview) {
		class_1799 tool = tool(player, preview);
		if (tool.method_7960()) return W;
		int info = Math.round(mc.field_1772.method_1727(info(tool, BreakGuard.remaining(tool),
				tool.method_7936(), BreakGuard.threshold(tool))) * 0.75f);
		// The info text is drawn at 0.75 scale, so its width is scaled the same way here. Example:
		// name 70 px, info 40 px → 30 px; max(70, 50 + 30 + 10) = 90, total 30 + 90 + 8 = 128.
		return BAR_X + Math.max(mc.field_1772.method_27525(tool.method_7964()), 50 + info + 10) + 8;
	}

	private static class_1799 tool(class_1657 player, boolean preview) {
		class_1799 main = player.method_6047();
		// Only a non-empty, damageable main-hand stack counts; otherwise preview mode gets a fixed
		// sample item and the live HUD gets the empty stack.
		if (!main.method_7960() && main.method_7963()) return main;
		return preview ? new class_1799(class_1802.field_22024) : class_1799.field_8037;
	}

	private static int height(class_1657 player, boolean preview) {
		return tool(player, preview).method_7960() ? 0 : TOOL_H;
	}

	public static void draw(class_332 g, class_1657 player, boolean preview) {
		class_310 mc = class_310.method_1551();
		int h = height(player, preview);
		if (h == 0) return;
		int[] b = bounds(mc, player, preview);
		int w = width(mc, player, preview);
		class_327 font = mc.field_1772;
		class_1799 tool = tool(player, preview);
		int max = tool.method_7936();
		int rem = BreakGuard.remaining(tool);
		int t = BreakGuard.threshold(tool);
		// A tool without max damage counts as full; otherwise the ratio is clamped to 0..1, e.g.
		// 50 of 2031 gives about 0.025.
		float pct = max <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) rem / max));
		// A negative threshold means no warning is set, so the tool can never show as locked.
		boolean locked = t >= 0 && rem <= t;
		int state = color(pct, locked);

		Matrix3x2fStack pose = g.method_51448();
		pose.pushMatrix();
		pose.translate(b[0], b[1]);
		// Everything after this is drawn in unscaled local coordinates starting at 0,0, which is
		// why the unscaled width w is used below.
		pose.scale(DropHiderConfig.breakHudScale, DropHiderConfig.breakHudScale);

		HudLook.background(g, "break", 0, 0, w, h, () -> {
			if (!DropHiderConfig.textOnlyHud) g.method_25294(0, 0, w, h, 0xA80E0E11);
		});
		g.method_25294(0, 4, 1, h - 4, state); // dezenter Statusbalken am linken Rand

		pose.pushMatrix();
		pose.translate(6, 5);
		pose.scale(1.25f, 1.25f);
		g.method_51427(tool, 0, 0);
		pose.popMatrix();
		g.method_51439(font, tool.method_7964(), BAR_X, 6, 0xffffffff, true);

		String info = info(tool, rem, max, t);
		float vs = 0.75f;
		int iw = Math.round(font.method_1727(info) * vs);
		int by = 19;
		// The bar fills whatever space is left between the name column and the right-aligned info
		// text.
		int barW = w - BAR_X - 10 - iw;
		g.method_25294(BAR_X, by, BAR_X + barW, by + 2, 0x30FFFFFF);
		int fw = Math.round(barW * pct);
		if (fw > 0) {
			// When locked, alpha oscillates between 0.1 and 1.0 about once per second; otherwise
			// the fill is fully opaque.
			float pulse = locked ? 0.55f + 0.45f * (float) Math.sin(System.currentTimeMillis() / 160.0) : 1f;
			int a = Math.round(255 * pulse) << 24;
			g.method_25294(BAR_X, by, BAR_X + fw, by + 2, a | (state & 0x00FFFFFF));
		}

		// The marker is drawn only when it falls strictly inside the bar.
		if (t > 0 && t < max) { // Warnschwelle als Orientierung auf dem Balken
			int tx = BAR_X + Math.round(barW * (float) t / max);
			g.method_25294(tx, by - 1, tx + 1, by + 3, 0x90FFFFFF);
		}

		pose.pushMatrix();
		pose.translate(w - 6 - iw, by - 2);
		pose.scale(vs, vs);
		g.method_51433(font, info, 0, 0, locked ? 0xFFFF5F57 : 0xFFB8BBC6, false);
		pose.popMatrix();
		// This second pop balances the outer push made before translate and scale.
		pose.popMatrix();
	}

	private static String info(class_1799 tool, int rem, int max, int t) {
		return switch (DropHiderConfig.breakHudMode) {
			// Mode 1 shows the percentage, mode 2 shows the time until the warning, and any other
			// value shows "remaining / max".
			case 1 -> Math.round(100f * rem / max) + " %";
			case 2 -> {
				if (t >= 0 && rem <= t) yield I18n.t("Gesperrt");
				long s = BreakGuard.secondsUntilWarning(tool);
				yield s < 0 ? "--" : "≈ " + duration(s);
			}
			default -> rem + " / " + max;
		};
	}

	private static String duration(long s) {
		// Example: 3725 s becomes "1 h 2 min", and 125 s becomes "2 min 5 s".
		if (s >= 3600) return (s / 3600) + " h " + ((s % 3600) / 60) + " min";
		if (s >= 60) return (s / 60) + " min " + (s % 60) + " s";
		return s + " s";
	}

	private static int freeSlots(class_1657 player) {
		int free = 0;
		for (int i = 0; i < 36; i++) {
			if (player.method_31548().method_5438(i).method_7960()) free++;
		}
		return free;
	}

	private static int color(float pct, boolean locked) {
		if (locked) return 0xFFFF5F57;
		pct = Math.max(0f, Math.min(1f, pct));
		// Red stays at 255 up to half durability and then falls to 0; green rises to 220 by half
		// durability; blue is fixed. Example: 0.25 gives 255/110, and 0.75 gives 128/220.
		int r = pct < 0.5f ? 255 : Math.round(255 * (1f - pct) * 2f);
		int gr = pct > 0.5f ? 220 : Math.round(220 * pct * 2f);
		return 0xFF000000 | (r << 16) | (gr << 8) | 0x50;
	}
}
