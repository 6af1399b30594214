package de.fenrilio.drophider.hud;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.gui.ui.Theme;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3481;
import net.minecraft.class_3965;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Anzeige für den anvisierten Block: Icon + Name + bestes Werkzeug + ob er mit dem
 * gehaltenen Werkzeug abbaubar ist + Marktpreis — inkl. Hintergrund und knappen Abständen.
 */
public final class BlockHud {

	private static final int W_MIN = 110;   // Mindestbreite
	/**
	 * Fixed unscaled height of 34: the name line sits at y 5, the status line at y 19, and the 16
	 * px icon at y 9 leaves 9 px above and below.
	 */
	private static final int H = 34;        // 2 Textzeilen + Luft

	private BlockHud() {
	}

	public static void render(class_332 g, class_9779 delta) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842
				|| !DropHiderConfig.modEnabled || !DropHiderConfig.blockHud || HudLook.hidden("block")) return;
		// Im Editor erscheint nur EIN Vorschau-Kasten — nicht zusätzlich der reale HUD.
		if (mc.field_1755 instanceof HudEditScreen) return;
		// Only a block hit of this type goes on; any other target, or none, draws nothing this
		// frame.
		if (!(mc.field_1765 instanceof class_3965 hit)
				|| hit.method_17783() != class_239.class_240.field_1332) return;
		class_2338 pos = hit.method_17777();
		class_2680 state = mc.field_1687.method_8320(pos);
		if (state.method_26215()) return;

		draw(g, state, false);
	}

	/** Bestes Werkzeug als Item-Stack für die kleine Icon-Zeile. */
	static class_1799 bestTool(class_2680 s) {
		// The first matching tag wins, so a block in several tags gets the earlier tool. With no
		// match the empty stack makes draw skip the tool icon and the tool-speed test.
		if (s.method_26164(class_3481.field_33715)) return new class_1799(class_1802.field_22024);
		if (s.method_26164(class_3481.field_33713)) return new class_1799(class_1802.field_22025);
		if (s.method_26164(class_3481.field_33716)) return new class_1799(class_1802.field_22023);
		if (s.method_26164(class_3481.field_33714)) return new class_1799(class_1802.field_22026);
		if (s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_15481)
				|| s.method_27852(class_2246.field_10343))
			return new class_1799(class_1802.field_8868);
		if (s.method_26164(class_3481.field_44469)) return new class_1799(class_1802.field_22022);
		return class_1799.field_8037;
	}

	private static String name(class_2680 s) {
		return s.method_26204().method_9518().getString();
	}

	/** Verkaufs-/Marktpreis des Blocks als Text ("V 13,80 K 15,20") oder null.
	 *  Die Formulierung K/V liegt hier. */
	private static String priceLine(class_2680 s) {
		class_1799 st = new class_1799(s.method_26204().method_8389());
		if (st.method_7960()) return null;
		var p = MarketPrices.market(AhPrices.materialOf(st));
		// Null means no usable price, so callers fall back to their own text.
		if (p == null || (!p.hasBuy() && !p.hasSell())) return null;
		StringBuilder sb = new StringBuilder();
		if (p.hasSell()) sb.append(I18n.t("V ")).append(MarketPrices.money(p.sell(), true));
		// The two-space gap is added only when a sell part already stands before it.
		if (p.hasBuy()) sb.append(sb.isEmpty() ? "" : "  ").append(I18n.t("K ")).append(MarketPrices.money(p.buy(), true));
		return sb.toString();
	}

	/**
	 * Position (x,y) + Größe (w,h) der Block-HUD-Box — EINE Quelle für Rendering,
	 * Editor-Raster-Magnet und Treffertest. Größe folgt dem Inhalt (Name-/Preiszeile).
	 * state null → Standardwerte (für die feste Größe im Editor).
	 */
	public static int[] bounds(class_310 mc, class_2680 state) {
		String n = state == null ? I18n.t("Ackerboden") : name(state);
		// With a null state, fixed sample strings give the editor a constant size; they match the
		// preview text in draw.
		String pr = state == null ? "V 13,80$  K 15,20$" : priceLine(state);
		int contentW = mc.field_1772.method_1727(n);
		// 14 px covers the small tool icon (draw adds 14 to sx). When there is no price line, a
		// flat 40 px is used.
		contentW = Math.max(contentW, 14 + (pr == null ? 40 : mc.field_1772.method_1727(pr)));
		// 30 px left inset (icon at 6, text at 6 + 22 = 28) plus 8 px right padding. For example,
		// content 120 gives w 158; the minimum is 110.
		int w = Math.max(W_MIN, 30 + contentW + 8);
		float sc = DropHiderConfig.blockHudScale;
		// The config stores the top-left corner as fractions of the scaled screen size. It is not
		// clamped to the screen.
		int x = Math.round(DropHiderConfig.blockHudX * mc.method_22683().method_4486());
		int y = Math.round(DropHiderConfig.blockHudY * mc.method_22683().method_4502());
		return new int[]{x, y, Math.round(w * sc), Math.round(H * sc)};
	}

	/**
	 * Zeichnet das Block-HUD an der konfigurierten Position — für den Live-HUD und für die
	 * Editor-Vorschau. {@link #bounds} führt dieselbe Rechnung (Größe aus Inhalt) → Raster/Klick
	 * treffen zuverlässig.
	 */
	public static void draw(class_332 g, class_2680 state, boolean preview) {
		class_310 mc = class_310.method_1551();
		class_2680 s = state != null ? state : class_2246.field_10362.method_9564();
		// Ein Kasten: Position/Größe kommt aus EINER Quelle (bounds, inhaltsgetrieben).
		int[] b = bounds(mc, preview ? null : s);
		float sc = DropHiderConfig.blockHudScale;
		Matrix3x2fStack m = g.method_51448(); m.pushMatrix();
		m.translate(b[0], b[1]); m.scale(sc, sc);
		// Dividing by the scale again undoes the rounding in bounds only approximately; it can be
		// off by a pixel.
		int w = Math.round(b[2] / sc), h = H;          // skaliertes Rechteck → unskalierte Koordinaten

		// Hintergrund: Standard-Kasten nur ohne eigenen Textur-Rahmen + ohne Text-only.
		HudLook.background(g, "block", 0, 0, w, h, () -> {
			if (!DropHiderConfig.textOnlyHud) { g.method_25294(0, 0, w, h, 0xB0200A0A); g.method_73198(0, 0, w, h, 0xFF5A2020); }
		});

		int x = 6;
		class_1799 icon = new class_1799(s.method_26204().method_8389());
		if (icon.method_7960()) icon = new class_1799(class_1802.field_8077);
		g.method_51427(icon, x, 9);                     // vertikal mittig (H=34): 9 + 16 + 9
		int tx = x + 22;

		g.method_51433(mc.field_1772, preview ? I18n.t("Ackerboden") : name(s), tx, 5, Theme.TEXT, true);

		int sy = 19;
		int sx = tx;

		class_1799 tool = bestTool(s);
		if (!tool.method_7960()) {
			// Kleines Item-Icon des besten Werkzeugs.
			m.pushMatrix(); m.translate(sx, sy - 2); m.scale(0.75f, 0.75f);
			g.method_51427(tool, 0, 0);
			m.popMatrix();
			sx += 14;
		}

		// Always true in preview or without a player. Otherwise the player check must pass and, if
		// a best tool exists, the held stack's value for this state must exceed 1.
		boolean ok = mc.field_1724 == null || preview
				|| (mc.field_1724.method_7305(s)
				&& (tool.method_7960() || mc.field_1724.method_6047().method_7924(s) > 1f));
		g.method_51433(mc.field_1772, ok ? "\u2714" : "\u2718", sx, sy, ok ? Theme.GREEN : Theme.RED, true);
		// Reserves 10 px for the check or cross mark before the price text.
		sx += 10;

		String pr = preview ? "V 13,80$  K 15,20$" : priceLine(s);
		g.method_51433(mc.field_1772, pr != null ? pr : I18n.t("kein Marktpreis"), sx, sy,
				pr != null ? Theme.GREEN : Theme.MUTED, true);
		m.popMatrix();
	}
}
