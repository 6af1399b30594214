/*
 * Draws a scaled HUD panel of label/value lines for the current job session, built from JobTracker
 * and the display flags in DropHiderConfig. render runs the visibility checks and then calls draw.
 * Both draw and bounds read lines(), whose short-lived cache gives height, bounds and draw the
 * same lines within a frame. In preview mode, sample lines stand in when no session exists.
 */
package de.fenrilio.drophider.jobs;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.hud.HudLook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/**
 * HUD panel with per-job stats: each line is a label with its value in the accent color.
 */
public final class JobHud {
	/**
	 * bounds uses this width when there are no lines, so the box keeps a size.
	 */
	public static final int W = 150;

	private JobHud() {
	}

	public static void render(net.minecraft.class_332 g, net.minecraft.class_9779 d) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null || mc.field_1690.field_1842) return;
		if (!JobTracker.active() || !DropHiderConfig.jobHud || HudLook.hidden("job")) return;
		if (mc.field_1755 instanceof de.fenrilio.drophider.hud.HudEditScreen) return;
		if (!JobTracker.visible(System.currentTimeMillis())) return;
		// The world check is redone only when the world key changes. It is a substring test, so
		// "farmwelt_2", or any key containing "end", counts as a farm world.
		if (DropHiderConfig.jobOnlyFarm) {
			String k = de.fenrilio.drophider.storage.WorldKey.current(mc).key();
			if (!k.equals(farmKey)) {
				farmKey = k;
				String U = k.toUpperCase(java.util.Locale.ROOT);
				farmWorld = U.contains("FARM") || U.contains("NETHER") || U.contains("END");
			}
			if (!farmWorld) return;
		}
		draw(g, false);
	}

	private record Line(String label, String value) {
	}

	/** MM:SS, ab einer Stunde H:MM:SS. */
	private static String clock(long ms) {
		// Negative times show as zero. For example, 3,725,000 ms is 3725 s and gives "1:02:05",
		// while 84,000 ms gives "01:24".
		long s = Math.max(0, ms) / 1000;
		return s >= 3600
				? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format("%02d:%02d", s / 60, s % 60);
	}

	/** HH:MM für Level-Up-Wartezeiten. */
	private static String hm(long ms) {
		// Whole minutes, truncated: 8,130,000 ms is 135 min and gives "02:15". The caller appends
		// "h".
		long m = Math.max(0, ms) / 60000;
		return String.format("%02d:%02d", m / 60, m % 60);
	}

	/** Cache: the lines (and their width/height) are queried several times per HUD frame. */
	private static List<Line> cacheLines = List.of();
	private static boolean cachePreview;
	private static long cacheAt;

	private static List<Line> lines(boolean preview) {
		// ~200 ms cache: the clock values change once per second
		long now = System.currentTimeMillis();
		// Lines are recomputed when the preview flag differs from the cached one or after 200 ms,
		// so preview and live lines never mix.
		if (preview != cachePreview || now - cacheAt >= 200) {
			cacheLines = computeLines(preview);
			cachePreview = preview;
			cacheAt = now;
		}
		return cacheLines;
	}

	private static List<Line> computeLines(boolean preview) {
		long now = System.currentTimeMillis();
		List<Line> out = new ArrayList<>();
		JobTracker.Session s = JobTracker.current();
		if (s == null) {
			// With no session, the live panel is empty, so height returns 0 and draw returns
			// early.
			if (!preview) return out;
			// Vorschau im Bearbeiten-Modus: Beispielwerte für die konfigurierten Zeilen
			out.add(new Line(null, "Minenarbeiter"));
			out.add(new Line("Level", "45"));
			out.add(new Line(de.fenrilio.drophider.I18n.t("Fortschritt"), "63,20%"));
			if (DropHiderConfig.jobShowTime) out.add(new Line(de.fenrilio.drophider.I18n.t("Tracking Zeit"), "00:24"));
			if (DropHiderConfig.jobShowLevelUp) out.add(new Line(de.fenrilio.drophider.I18n.t("Zeit bis LvlUp"), "00:18h"));
			if (DropHiderConfig.jobShowMoney) {
				out.add(new Line(de.fenrilio.drophider.I18n.t("Geld"), "12,4K$"));
				out.add(new Line(de.fenrilio.drophider.I18n.t("Geld/h"), "31,0K$"));
			}
			if (DropHiderConfig.jobShowXp) {
				out.add(new Line("XP", "3.456"));
				out.add(new Line("XP/h", "8.640"));
			}
			return out;
		}
		out.add(new Line(null, s.job + (JobTracker.paused(now) ? de.fenrilio.drophider.I18n.t(" (Pause)") : "")));
		// A negative level and a NaN percent both show a dash. The percent uses German formatting,
		// so 63.2 gives "63,20%".
		out.add(new Line("Level", s.level < 0 ? "–" : String.valueOf(s.level)));
		out.add(new Line(de.fenrilio.drophider.I18n.t("Fortschritt"), Double.isNaN(s.percent) ? "–"
				: String.format(java.util.Locale.GERMANY, "%.2f%%", s.percent)));
		if (DropHiderConfig.jobShowTime)
			out.add(new Line(de.fenrilio.drophider.I18n.t("Tracking Zeit"), clock(JobTracker.activeMillis(now))));
		if (DropHiderConfig.jobShowLevelUp) {
			long untilLvl = JobTracker.untilLevelUp(s, now);
			// A negative result from untilLevelUp shows the calculating placeholder instead of a
			// time.
			out.add(new Line(de.fenrilio.drophider.I18n.t("Zeit bis LvlUp"), untilLvl < 0 ? de.fenrilio.drophider.I18n.t("berechne …") : hm(untilLvl) + "h"));
		}
		if (DropHiderConfig.jobShowMoney) {
			double money = JobTracker.money();
			double pt = JobTracker.perHour(money, now);
			out.add(new Line(de.fenrilio.drophider.I18n.t("Geld"), money(money)));
			// perHour returns NaN while no rate is available, and that NaN shows as the
			// placeholder.
			out.add(new Line(de.fenrilio.drophider.I18n.t("Geld/h"), Double.isNaN(pt) ? de.fenrilio.drophider.I18n.t("berechne …") : money(pt)));
		}
		if (DropHiderConfig.jobShowXp) {
			double pt = JobTracker.perHour(s.xp, now);
			out.add(new Line("XP", number(s.xp)));
			out.add(new Line(de.fenrilio.drophider.I18n.t("XP/h"), Double.isNaN(pt) ? de.fenrilio.drophider.I18n.t("berechne …") : number(pt)));
		}
		return out;
	}

	private static String text(Line l) {
		// This is the same text draw renders as label then value, so the measured width matches
		// the drawn line.
		return l.label() == null ? l.value() : l.label() + ": " + l.value();
	}

	private static int width(List<Line> lines) {
		net.minecraft.class_327 f = class_310.method_1551().field_1772;
		// The panel is at least 60 wide, plus 10 for the 5-pixel margin on each side.
		int w = 60;
		for (Line l : lines) w = Math.max(w, f.method_1727(text(l)));
		return w + 10;
	}

	/** Unscaled panel height, 0 when there are no lines. */
	public static int height(boolean preview) {
		int n = lines(preview).size();
		// Each line takes 10 pixels, plus 4 above and 2 below, so three lines give 36.
		return n == 0 ? 0 : 6 + n * 10;
	}

	/** Scaled box {@code {x, y, width, height}}, anchored at the top-left;
	 *  the scale changes the size, not the anchor. */
	public static int[] bounds(class_310 mc, boolean preview) {
		List<Line> lines = lines(preview);
		float s = DropHiderConfig.jobHudScale;
		// Position is stored as a fraction of the window's method_4486/method_4502 values: 0.5 on
		// a width of 800 gives x = 400.
		int x = Math.round(DropHiderConfig.jobHudX * mc.method_22683().method_4486());
		int y = Math.round(DropHiderConfig.jobHudY * mc.method_22683().method_4502());
		// An empty panel keeps width W and a height of at least 10, so its box is never
		// zero-sized.
		return new int[]{x, y, Math.round((lines.isEmpty() ? W : width(lines)) * s), Math.round(Math.max(10, height(preview)) * s)};
	}

	public static void draw(net.minecraft.class_332 g, boolean preview) {
		class_310 mc = class_310.method_1551();
		List<Line> lines = lines(preview);
		if (lines.isEmpty()) return;
		net.minecraft.class_327 f = mc.field_1772;
		int w = width(lines);
		int h = 6 + lines.size() * 10;
		int[] b = bounds(mc, preview);
		org.joml.Matrix3x2fStack pose = g.method_51448();
		pose.pushMatrix();
		// Translating before scaling keeps the anchor unscaled, so every coordinate below is an
		// unscaled panel coordinate.
		pose.translate(b[0], b[1]);
		pose.scale(DropHiderConfig.jobHudScale, DropHiderConfig.jobHudScale);
		HudLook.background(g, "job", 0, 0, w, h, () -> {
			if (!DropHiderConfig.textOnlyHud)
				g.method_25294(0, 0, w, h, Math.round(Math.max(0, Math.min(100, DropHiderConfig.jobHudAlpha)) * 2.55f) << 24);
		});
		int y = 4;
		for (Line l : lines) {
			if (l.label() == null) {
				// Titelzeile: Jobname fett in Akzentfarbe
				g.method_51439(f, net.minecraft.class_2561.method_43470(l.value())
						.method_27692(net.minecraft.class_124.field_1067), 5, y, Theme.ACCENT, true);
			} else {
				String label = l.label() + ": ";
				g.method_51433(f, label, 5, y, Theme.TEXT, true);
				// The value starts right after the measured width of the label, including ": ".
				g.method_51433(f, l.value(), 5 + f.method_1727(label), y, Theme.ACCENT, true);
			}
			y += 10;
		}
		pose.popMatrix();
	}

	/** Geldbetrag im kompakten Format. */
	static String money(double b) {
		return de.fenrilio.drophider.ahprice.MarketPrices.money(b, true);
	}

	/** Ganze Zahl mit deutschem Tausenderpunkt. */
	static String number(double v) {
		// Rounded to a whole number with German grouping: 3456 gives "3.456".
		return String.format(java.util.Locale.GERMANY, "%,.0f", v);
	}

	/** “2 h 16 min” bzw. “46 min”. */
	static String duration(long ms) {
		long m = ms / 60000;
		// Minutes are truncated and at least 1: 8,160,000 ms is 136 min and gives "2 h 16 min",
		// while 20 s gives "1 min".
		return m >= 60 ? (m / 60) + " h " + (m % 60) + " min" : (Math.max(1, m)) + " min";
	}

	// Cache für die Farmwelt-Prüfung in render()

	private static String farmKey;
	/**
	 * farmKey starts null, so the first render with jobOnlyFarm always computes farmWorld.
	 */
	private static boolean farmWorld;
}
