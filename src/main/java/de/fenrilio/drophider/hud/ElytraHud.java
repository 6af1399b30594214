/*
 * A tick hook, added by register, samples the player each client tick while gliding, keeps
 * smoothed speed and vertical speed from position deltas, rescans ground distance and counts one
 * item in the inventory every fifth tick, and sends one chat warning when durability gets low.
 * render reads these static fields and passes them to draw, while drawPreview passes fixed sample
 * values. draw measures every row first and stores the width in W, which bounds then reads, so the
 * width bounds reports comes from the latest draw.
 */
package de.fenrilio.drophider.hud;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.perf.Perf;

import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Elytra-HUD + Haltbarkeitswarnung. Zeigt während des Elytra-Flugs Tempo, Höhe + Bodenabstand,
 * Vertikalgeschwindigkeit + Neigung, Raketen und die Rest-Haltbarkeit, farblich je nach Lage.
 * Unter 10 % Haltbarkeit wird der Spieler per Chat-Nachricht gewarnt (einmal bis zur Landung).
 */
public final class ElytraHud {

	/**
	 * With the header at y 4 and five rows 11 apart, the last row starts at 59, inside the fixed
	 * height of 72.
	 */
	private static final int ROW = 11;
	/**
	 * Before the first draw, bounds uses the starting value of 126.
	 */
	private static int W = 126;   // dynamisch: passt sich an Sprache + Wert-Breite an (siehe draw)

	/**
	 * These values are shared between tick and render; speeds are in blocks per second.
	 */
	private static double lx, ly, lz, speed, vspeed;
	/**
	 * Set only once a position is stored, so the first tick of a flight does not compute a speed
	 * from a stale position.
	 */
	private static boolean has;
	/**
	 * ground holds the distance in blocks to the first non-air block below, or -1 if none was
	 * found.
	 */
	private static int ground = -1, rockets;
	private static int groundTick;
	private static boolean warned;

	private ElytraHud() {
	}

	public static void register() {
		// Without this registration, has stays false and render never draws.
		ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("ElytraHud", ElytraHud::tick));
	}

	private static void tick(class_310 mc) {
		class_746 p = mc.field_1724;
		if (p == null || !p.method_6128()) {
			has = false;
			if (p != null && p.method_24828()) warned = false;   // nächster Flug warnt wieder
			return;
		}

		if (has) {
			double dx = p.method_23317() - lx, dy = p.method_23318() - ly, dz = p.method_23321() - lz;
			// Distance per tick times 20 ticks per second gives blocks per second, so a 1.5-block
			// step gives 30.
			double s = Math.sqrt(dx * dx + dy * dy + dz * dz) * 20.0;
			// Each tick moves 30% toward the new sample: from 0 at a steady 30, it shows 9, then
			// 15.3.
			speed = speed * 0.7 + s * 0.3;          // geglättet → kein Geflackere im HUD
			vspeed = vspeed * 0.7 + (dy * 20.0) * 0.3;
		}
		lx = p.method_23317(); ly = p.method_23318(); lz = p.method_23321(); has = true;

		// Boden-Scan (nach unten bis 320 Blöcke, alle 5 Ticks — nicht jeden Tick)
		if (++groundTick % 5 == 0) {
			// Reset before scanning so a scan that finds nothing shows no ground, not an old
			// distance.
			ground = -1;
			class_2338.class_2339 mp = new class_2338.class_2339();
			int y0 = (int) Math.floor(p.method_23318());
			// d = 0 is the player's own block; the scan stops after 320 blocks or before y reaches
			// the value of method_31607.
			for (int d = 0; d < 320 && y0 - d > mc.field_1687.method_31607(); d++) {
				mp.method_10103(p.method_31477(), y0 - d, p.method_31479());
				if (!mc.field_1687.method_8320(mp).method_26215()) { ground = d; break; }
			}
			int r = 0;
			class_1661 inv = p.method_31548();
			for (int i = 0; i < inv.method_5439(); i++) {
				class_1799 st = inv.method_5438(i);
				if (st.method_31574(class_1802.field_8639)) r += st.method_7947();
			}
			rockets = r;
		}

		class_1799 el = p.method_6118(class_1304.field_6174);
		// Warnung: HUD-Schalter an + <10 % Haltbarkeit, EINMAL bis zur Landung.
		if (DropHiderConfig.elytraHud && el.method_7963() && !warned) {
			int left = el.method_7936() - el.method_7919();
			// This is left < 10% of max without division: with max 432, it warns at 43 left (430 <
			// 432) but not at 44.
			if (left * 10 < el.method_7936()) {
				warned = true;
				p.method_7353(class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
						.method_10852(class_2561.method_43470(I18n.t("Elytra fast kaputt: noch ") + left + I18n.t(" Haltbarkeit – lande bald!"))
								.method_54663(0xFF5F57)), false);
			}
		}
	}

	public static boolean shown() {
		return DropHiderConfig.elytraHud;
	}

	/** Bounding-Box {x,y,w,h} (px) des Elytra-HUDs — EINE Quelle für Rendering + Raster-Magnet. */
	public static int[] bounds(class_310 mc) {
		int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
		float s = DropHiderConfig.elytraHudScale;
		int w = Math.round(W * s), h = Math.round(72 * s);
		// This keeps the box on screen. If w is wider than the screen, the min goes negative and
		// the max pulls x back to 0.
		int x = Math.max(0, Math.min(sw - w, Math.round(DropHiderConfig.elytraHudX * sw)));
		int y = Math.max(0, Math.min(sh - h, Math.round(DropHiderConfig.elytraHudY * sh)));
		return new int[]{x, y, w, h};
	}

	public static void render(class_332 g, class_9779 delta) {
		class_310 mc = class_310.method_1551();
		if (!DropHiderConfig.elytraHud || HudLook.hidden("elytra") || mc.field_1724 == null || mc.field_1690.field_1842) return;
		if (!has || !mc.field_1724.method_6128()) return;

		class_1799 el = mc.field_1724.method_6118(class_1304.field_6174);
		// Pitch is negated before draw, which shows the up arrow for values of 0 or more. A
		// durability of -1 makes draw skip that row, and a max of 1 keeps the division safe.
		draw(g, mc, speed, vspeed, mc.field_1724.method_23318(), ground, -mc.field_1724.method_36455(), rockets,
				el.method_7963() ? el.method_7936() - el.method_7919() : -1,
				el.method_7963() ? el.method_7936() : 1);
	}

	/** Beispielwerte für die Editor-Vorschau. */
	public static void drawPreview(class_332 g, class_310 mc) {
		draw(g, mc, 31.4, -2.1, 142, 58, 8.0f, 37, 380, 432);
	}

	private static void draw(class_332 g, class_310 mc, double spd, double vs, double y,
							 int gr, float pitch, int rk, int dur, int max) {
		int[] b = bounds(mc);
		float s = DropHiderConfig.elytraHudScale;
		Matrix3x2fStack m = g.method_51448(); m.pushMatrix();
		m.translate(b[0], b[1]); m.scale(s, s);   // ALLE Maße unten bleiben unskaliert/relativ

		// Alle Zeilen (Label + Wert) vorab auflösen, damit die Spaltenbreite sprachabhängig ist.
		String[][] rows = {
				{I18n.t("Tempo"), String.format(Locale.ROOT, "%.1f m/s", spd)},
				{I18n.t("Höhe"), "Y " + (int) Math.floor(y)
						+ (gr >= 0 ? " · " + I18n.t("Boden ") + gr : " · " + I18n.t("kein Boden"))},
				{I18n.t("Steigen"), String.format(Locale.ROOT, "%+.1f m/s · %s %d°", vs, pitch >= 0 ? "↑" : "↓", Math.round(Math.abs(pitch)))},
				{I18n.t("Raketen"), String.valueOf(rk)},
				{I18n.t("Haltbarkeit"), dur + " (100 %)"}
		};
		int need = mc.field_1772.method_1727(I18n.t("ELYTRA")) + 10;
		// The 18 covers the 5 px left margin, the 5 px right margin and an 8 px gap between label
		// and value.
		for (String[] r : rows) need = Math.max(need, mc.field_1772.method_1727(r[0]) + mc.field_1772.method_1727(r[1]) + 18);
		// The box was already placed with the old W from bounds, but the background and rows below
		// use this new value.
		W = need;
		int h = 72;
		HudLook.background(g, "elytra", 0, 0, W, h, () -> Theme.box(g, 0, 0, W, h, 0xD0101216, 0xFF2A2D35));
		int ty = 4;
		g.method_51433(mc.field_1772, I18n.t("ELYTRA"), 5, ty, Theme.ACCENT, false);
		ty += ROW;

		// Tempo
		row(g, mc, ty, rows[0][0], rows[0][1],
				spd > 33 ? 0xFF5AD07A : spd > 15 ? 0xFFFFFFFF : Theme.ACCENT);
		ty += ROW;
		// Höhe — Warnfarbe nahe dem Boden (<8 Blöcke)
		row(g, mc, ty, rows[1][0], rows[1][1], (gr >= 0 && gr < 8) ? 0xFFFF5F57 : 0xFFFFFFFF);
		ty += ROW;
		// Vertikal + aktuelle Neigung
		row(g, mc, ty, rows[2][0], rows[2][1],
				vs < -12 ? 0xFFFF5F57 : 0xFFFFFFFF);
		ty += ROW;
		// Raketen
		row(g, mc, ty, rows[3][0], rows[3][1], rk == 0 ? 0xFFFF5F57 : rk < 8 ? Theme.ACCENT : 0xFFFFFFFF);
		ty += ROW;
		// Haltbarkeit
		if (dur >= 0) {
			// The max guards against division by zero. The preview's 380 of 432 gives 87.96,
			// rounded to 88.
			int pct = Math.round(dur * 100f / Math.max(1, max));
			// The "(100 %)" text in rows only sized the column; here the real percentage replaces
			// it.
			row(g, mc, ty, rows[4][0], dur + " (" + pct + " %)", pct < 10 ? 0xFFFF5F57 : pct < 25 ? Theme.ACCENT : 0xFF5AD07A);
		}
		m.popMatrix();
	}

	private static void row(class_332 g, class_310 mc, int y, String label, String value, int color) {
		g.method_51433(mc.field_1772, label, 5, y, 0xFFB8BCC6, false);
		// The value is right-aligned so that it ends 5 px before W.
		g.method_51433(mc.field_1772, value, W - 5 - mc.field_1772.method_1727(value), y, color, false);
	}
}
