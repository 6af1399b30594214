package de.fenrilio.drophider.hud;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import de.fenrilio.drophider.chesttracker.StorageBlocks;
import de.fenrilio.drophider.gui.ui.Theme;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Live-HUD für den Truhen-Tracker: zeigt für den anvisierten Behälter, ob er schon
 * gelesen wurde.
 */
public final class ChestHud {

	/** Unterstützte Designs des Chest-HUDs. */
	public static final String[] DESIGNS = {"Klassisch", "Akzent", "Mit Symbol", "Ohne Hintergrund"};
	/**
	 * Accent colour for the "unknown" state, used by the accent and symbol designs.
	 */
	private static final int YELLOW = 0xFFFFD25A;

	private ChestHud() {
	}

	/** Text + Farbe der bekannten/unbekannten Zustands-Anzeige. */
	public static class_2561 text(boolean known) {
		return class_2561.method_43471(known ? "hud.drophider.known" : "hud.drophider.unknown")
				.method_27692(known ? class_124.field_1060 : class_124.field_1054);
	}

	/** Ob das Chest-HUD aktuell sichtbar sein soll. */
	public static boolean shown() {
		return DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHEST_TRACKER)
				&& DropHiderConfig.chestTrackerEnabled && DropHiderConfig.hudEnabled;
	}

	public static void render(class_332 graphics, class_9779 deltaTracker) {
		if (!shown() || HudLook.hidden("chest")) return;

		class_310 mc = class_310.method_1551();
		// Unlike the block HUD, this one hides whenever any screen is open, not just the editor.
		if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1755 != null || mc.field_1690.field_1842) return;

		if (!(mc.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return;
		class_2680 state = mc.field_1687.method_8320(hit.method_17777());
		if (!StorageBlocks.isTrackable(state.method_26204())) return;

		// The lookup key is the canonical position from StorageBlocks, not the raw hit position,
		// together with the dimension id.
		class_2338 canonical = StorageBlocks.canonicalPos(hit.method_17777(), state);
		String dim = mc.field_1687.method_27983().method_29177().toString();
		boolean known = ChestTrackerManager.isKnown(mc, dim, canonical);
		draw(graphics, mc, known, new class_1799(state.method_26204().method_8389()));
	}

	private static int design() {
		// floorMod keeps the index in 0..3 for any stored value. For example, -1 gives 3 and 5
		// gives 1.
		return Math.floorMod(DropHiderConfig.chestHudDesign, DESIGNS.length);
	}

	/** Unskalierte Größe des Kastens {w,h} (Text + Design-Padding) — geteilt für Render/Hitbox. */
	private static int[] size(class_310 mc, boolean known) {
		// The width comes from the translated text, so the box size differs between known and
		// unknown and between languages.
		int tw = mc.field_1772.method_27525(text(known));
		return switch (design()) {
			case 1 -> new int[]{tw + 16, 16};   // Akzent: Leiste links + Luft
			// Height 22 fits the 16 px item icon drawn at y 3 with 3 px to spare on each side.
			case 2 -> new int[]{tw + 30, 22};   // mit Item-Symbol links
			case 3 -> new int[]{tw + 10, 15};   // nur Text
			default -> new int[]{tw + 10, 15};  // klassisch
		};
	}

	/**
	 * Bounding-Box {x,y,w,h} (px) der Chest-HUD-Anzeige — EINE Quelle für Rendering, Editor-Raster-
	 * Magnet und Treffertest. Zentrum bei (hudX,hudY) · hudScale.
	 */
	public static int[] bounds(class_310 mc, boolean known) {
		int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
		float s = DropHiderConfig.hudScale;
		int[] sz = size(mc, known);
		int w = Math.round(sz[0] * s), h = Math.round(sz[1] * s);
		// hudX/hudY mark the centre, so the box extends half its size each way. For example, sw
		// 400, hudX 0.5 and w 60 give x 170.
		return new int[]{Math.round(DropHiderConfig.hudX * sw - w / 2f),
				Math.round(DropHiderConfig.hudY * sh - h / 2f), w, h};
	}

	/**
	 * Setzt hudX/hudY (Zentrum, als Anteil der Bildschirmgröße) aus der oberen-linken Ecke
	 * (left,top, ebenfalls als Anteil) plus der halben Größe der Anzeige.
	 */
	public static void moveTopLeft(class_310 mc, float left, float top) {
		int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
		// Uses the "known" size, so the stored centre matches that width; an "unknown" box of
		// different width is centred on the same point.
		int[] b = bounds(mc, true);  // Maße der Anzeige im Zustand "bekannt"
		// For example, left 0.1, w 60 and sw 400 give hudX 0.1 + 30/400 = 0.175.
		DropHiderConfig.hudX = left + b[2] / 2f / sw;
		DropHiderConfig.hudY = top + b[3] / 2f / sh;
	}

	/** Zeichnet die Anzeige-Vorschau (Beispiel "bekannt") im aktuellen Design/Skalierung. */
	public static void drawPreview(class_332 g, class_310 mc) {
		draw(g, mc, true, new class_1799(class_1802.field_8106));
	}

	/**
	 * Zeichnet die Anzeige um (hudX,hudY) im gewählten Design/Skalierung. Identisch für Live-HUD und
	 * Editor-Vorschau (visuelles WYSIWYG). {@code icon} wird im Design "Mit Symbol" gerendert.
	 */
	public static void draw(class_332 g, class_310 mc, boolean known, class_1799 icon) {
		int[] b = bounds(mc, known);
		int[] sz = size(mc, known);
		float s = DropHiderConfig.hudScale;
		class_2561 text = text(known);
		int accent = known ? Theme.GREEN : YELLOW;       // Grün bekannt, gelb unbekannt
		// The designs skip their own box when text-only is on or a custom look applies;
		// background() then gets no fallback.
		boolean bg = !DropHiderConfig.textOnlyHud && !HudLook.custom("chest");
		// Vertically centres the font height plus 1 px. For example, h 15 and a height of 9 give
		// ty 4.
		int w = sz[0], h = sz[1], ty = (h - mc.field_1772.field_2000) / 2 + 1;
		Matrix3x2fStack m = g.method_51448(); m.pushMatrix();
		m.translate(b[0], b[1]); m.scale(s, s);

		HudLook.background(g, "chest", 0, 0, w, h, null);  // overlay-HUD → Theme/Design
		switch (design()) {
			case 1 -> { // Akzent: Akzentleiste links
				if (bg) Theme.box(g, 0, 0, w, h, 0xE0121418, 0xFF2A2D35);
				g.method_25294(0, 0, 3, h, accent);
				g.method_51439(mc.field_1772, text, 9, ty, 0xFFFFFFFF, false);
			}
			case 2 -> { // mit Symbol: Item-Icon links, Text rechts
				// The border reuses the accent RGB with alpha A0.
				if (bg) Theme.box(g, 0, 0, w, h, 0xD0101216, (accent & 0x00FFFFFF) | 0xA0000000);
				g.method_51427(icon, 3, 3);
				g.method_51439(mc.field_1772, text, 23, ty, 0xFFFFFFFF, false);
			}
			case 3 -> // nur Text, ohne Hintergrund (mit Schatten)
				g.method_51439(mc.field_1772, text, 5, ty, 0xFFFFFFFF, true);
			default -> { // klassisch: einfarbiges Kästchen
				if (bg) g.method_25294(0, 0, w, h, 0xA0000000);
				g.method_51439(mc.field_1772, text, 5, ty, 0xFFFFFFFF, false);
			}
		}
		m.popMatrix();
	}
}
