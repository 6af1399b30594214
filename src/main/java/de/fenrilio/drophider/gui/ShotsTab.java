/*
 * Shows the screenshots from Shots.list either as a scrollable grid of cards or, while viewer
 * holds an index, as one enlarged image with an action bar. Each render pass clears boxes and
 * refills it with the clickable rectangles it just drew. The click handler hit-tests those
 * rectangles and passes the stored action and index to act, which changes viewer, the delete
 * confirmation count and the status message. Wheel and key input in the viewer also go through
 * act, so they follow the same rules as the buttons.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.shots.Shots;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Screenshots-Tab der In-Game-DropHider-GUI: Grid aus Thumbnails
 * (Klick → groß ansehen), dazu Ansicht löschen, in die Zwischenablage
 * kopieren und im Dateimanager öffnen.
 */
public class ShotsTab extends DropHiderTabScreen {
	private static final SimpleDateFormat DATE = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);

	private List<Shots.Shot> shots = new ArrayList<>();
	/**
	 * First visible grid row, counted in rows rather than pixels; renderGrid clamps it to the
	 * valid range on every frame.
	 */
	private int scroll;
	/** Großansicht: Index in shots, -1 = Grid. */
	private int viewer = -1;
	/**
	 * Grid layout, recomputed in method_25426 from the current content width.
	 */
	private int cols, cardW, cardH, imgH;
	/**
	 * Number of delete presses so far (0 to 3); confirmAt holds the time of the last press so that
	 * renderViewer can drop the count after 5 seconds.
	 */
	private int confirmDelete;
	private long confirmAt;
	private String status = "";
	private long statusUntil;

	/** {x, y, w, h, aktion, index}. */
	private final List<int[]> boxes = new ArrayList<>();
	/**
	 * Action codes stored at index 4 of each boxes entry and dispatched by act.
	 */
	private static final int A_OPEN_VIEWER = 0, A_PREV = 1, A_NEXT = 2, A_COPY = 3, A_OPEN = 4, A_DIR = 5,
			A_DELETE = 6, A_BACK = 7, A_RELOAD = 8;

	public ShotsTab(class_437 parent) {
		super(parent, Category.SHOTS);
	}

	@Override
	protected void method_25426() {
		addTabs();
		shots = Shots.list();
		// Column count: at least two, roughly one per 124 pixels. For cw() = 500 this gives 506 /
		// 124 = 4 columns, cardW = (500 - 18) / 4 = 120, imgH = 67 for a 16:9 image area and cardH
		// = 81.
		cols = Math.max(2, (cw() + 6) / 124);
		cardW = (cw() - (cols - 1) * 6) / cols;
		imgH = cardW * 9 / 16;
		cardH = imgH + 14;
		// Keeps an open viewer inside the reloaded list: with viewer 7 and 5 shots it moves to 4,
		// and with no shots it falls back to the grid.
		if (viewer >= shots.size()) viewer = shots.isEmpty() ? -1 : shots.size() - 1;
	}

	@Override
	public void method_25432() {
		super.method_25432();
		Shots.releaseAll(); // Texturen freigeben
	}

	private void say(String s) {
		status = s;
		// The message stays visible for 4 seconds; method_25394 compares the current time against
		// this deadline on every frame.
		statusUntil = System.currentTimeMillis() + 4000;
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
		super.method_25394(g, mouseX, mouseY, partialTick);
		// Rectangles are rebuilt every frame, so clicks always hit what was last drawn.
		boxes.clear();
		if (viewer >= 0) {
			renderViewer(g, mouseX, mouseY);
		} else {
			renderGrid(g, mouseX, mouseY);
		}
		if (!status.isEmpty() && System.currentTimeMillis() < statusUntil) {
			int w = field_22793.method_1727(status) + 12;
			int x = cl() + (cw() - w) / 2;
			int y = cb() - 34;
			Theme.box(g, x, y, w, 14, 0xF0141418, Theme.ACCENT);
			g.method_51433(field_22793, status, x + 6, y + 3, Theme.TEXT, false);
		}
	}

	/** Liefert die Breite (für Button-Ketten). */
	private int button(class_332 g, int x, int y, String label, int action, int mx, int my, int color) {
		int w = field_22793.method_1727(label) + 12;
		boolean hover = mx >= x && mx < x + w && my >= y && my < y + 14;
		Theme.box(g, x, y, w, 14, hover ? Theme.BUTTON_HOVER : Theme.BUTTON, Theme.BUTTON_EDGE);
		g.method_51433(field_22793, label, x + 6, y + 3, color, false);
		// Stores the current viewer as the index. Only A_OPEN_VIEWER reads the index in act, so
		// button entries carry it without using it.
		boxes.add(new int[]{x, y, w, 14, action, viewer});
		return w;
	}

	private void renderGrid(class_332 g, int mx, int my) {
		// Kopfzeile: Hilfetext links, rechts Ordner · Neu laden
		String head = shots.size() + I18n.t(" Screenshots · Klick = groß ansehen · F2 im Spiel = neuer Screenshot");
		g.method_51433(field_22793, field_22793.method_27523(head, cw() - 150), cl(), ct() + 3, Theme.MUTED, false);
		// Buttons are laid out right to left from the right edge: reload first, then the folder
		// button 4 pixels to its left.
		int bx = cl() + cw();
		bx -= field_22793.method_1727(I18n.t("⟳ Neu laden")) + 12;
		button(g, bx, ct(), I18n.t("⟳ Neu laden"), A_RELOAD, mx, my, Theme.TEXT);
		bx -= field_22793.method_1727(I18n.t("📁 Ordner")) + 12 + 4;
		button(g, bx, ct(), I18n.t("📁 Ordner"), A_DIR, mx, my, Theme.TEXT);

		int top = ct() + 20;
		if (shots.isEmpty()) {
			g.method_51433(field_22793, I18n.t("Noch keine Screenshots – drück im Spiel F2."), cl(), top + 4, Theme.FAINT, false);
			return;
		}
		// Rows are rounded up, so 10 shots in 4 columns make 3 rows. The scroll clamp keeps the
		// last page full, for example at most row 1 when 2 rows fit.
		int rows = (shots.size() + cols - 1) / cols;
		int visible = Math.max(1, (cb() - top + 6) / (cardH + 6));
		scroll = Math.max(0, Math.min(scroll, rows - visible));
		// Only cards in the visible rows are drawn and registered as click boxes.
		for (int i = scroll * cols; i < shots.size() && i < (scroll + visible) * cols; i++) {
			int r = i / cols - scroll;
			int c = i % cols;
			int x = cl() + c * (cardW + 6);
			int y = top + r * (cardH + 6);
			boolean hover = mx >= x && mx < x + cardW && my >= y && my < y + cardH;
			Theme.box(g, x, y, cardW, cardH, hover ? Theme.CARD_HOVER : Theme.CARD, hover ? Theme.ACCENT : Theme.CARD_EDGE);
			Shots.Shot s = shots.get(i);
			Shots.Tex t = Shots.thumb(s.path());
			if (t == null) {
				g.method_51433(field_22793, I18n.t("lädt …"), x + 6, y + imgH / 2 - 4, Theme.FAINT, false);
			} else if (t.id() == null) {
				g.method_51433(field_22793, I18n.t("nicht lesbar"), x + 6, y + imgH / 2 - 4, Theme.RED, false);
			} else {
				drawFit(g, t, x + 1, y + 1, cardW - 2, imgH - 1);
			}
			g.method_51433(field_22793, DATE.format(new Date(s.time())), x + 4, y + imgH + 3,
					hover ? Theme.TEXT : Theme.MUTED, false);
			boxes.add(new int[]{x, y, cardW, cardH, A_OPEN_VIEWER, i});
		}
		if (rows > visible) {
			String more = (scroll + 1) + "–" + Math.min(rows, scroll + visible) + " / " + rows + I18n.t(" Reihen");
			g.method_51433(field_22793, more, cl() + cw() - field_22793.method_1727(more), cb() - 9, Theme.FAINT, false);
		}
	}

	/** Textur proportional einpassen. */
	private void drawFit(class_332 g, Shots.Tex t, int x, int y, int w, int h) {
		// Uniform scale that fits inside both bounds, then centred. A 1920×1080 texture in a
		// 118×66 box scales by 66/1080, which gives 117×66 placed at dx = x.
		float f = Math.min(w / (float) t.w(), h / (float) t.h());
		int dw = Math.max(1, Math.round(t.w() * f));
		int dh = Math.max(1, Math.round(t.h() * f));
		int dx = x + (w - dw) / 2;
		int dy = y + (h - dh) / 2;
		g.method_25302(class_10799.field_56883, t.id(), dx, dy, 0, 0, dw, dh, t.w(), t.h(), t.w(), t.h());
	}

	private void renderViewer(class_332 g, int mx, int my) {
		Shots.Shot s = shots.get(viewer);
		// Size is shown in whole kilobytes by integer division, so 2,500,000 bytes reads as 2441
		// KB.
		String info = (viewer + 1) + "/" + shots.size() + " · " + s.name() + " · " + DATE.format(new Date(s.time())) + " · " + (s.size() / 1024) + " KB";
		g.method_51433(field_22793, field_22793.method_27523(info, cw()), cl(), ct() + 3, Theme.MUTED, false);

		int top = ct() + 16;
		int bottom = cb() - 20;
		Theme.box(g, cl(), top, cw(), bottom - top, 0xFF08080A, Theme.CARD_EDGE);
		Shots.Tex t = Shots.full(s.path());
		if (t == null) {
			// Vollbild noch nicht geladen – solange das Thumb zeigen
			Shots.Tex th = Shots.thumb(s.path());
			if (th != null && th.id() != null) {
				drawFit(g, th, cl() + 2, top + 2, cw() - 4, bottom - top - 4);
			} else {
				g.method_51433(field_22793, I18n.t("lädt …"), cl() + cw() / 2 - 15, (top + bottom) / 2 - 4, Theme.FAINT, false);
			}
		} else {
			drawFit(g, t, cl() + 2, top + 2, cw() - 4, bottom - top - 4);
		}

		// Aktionsleiste unten: ◀ ▶ · Zwischenablage · Öffnen · Ordner · Löschen · Zurück
		int x = cl();
		int y = cb() - 16;
		x += button(g, x, y, "◀", A_PREV, mx, my, viewer > 0 ? Theme.TEXT : Theme.FAINT) + 4;
		x += button(g, x, y, "▶", A_NEXT, mx, my, viewer < shots.size() - 1 ? Theme.TEXT : Theme.FAINT) + 4;
		x += button(g, x, y, I18n.t("📋 In Zwischenablage"), A_COPY, mx, my, Theme.TEXT) + 4;
		x += button(g, x, y, I18n.t("Öffnen"), A_OPEN, mx, my, Theme.TEXT) + 4;
		x += button(g, x, y, I18n.t("📁 Ordner"), A_DIR, mx, my, Theme.TEXT) + 4;
		// Resets a started confirmation once 5 seconds have passed since the last press.
		if (confirmDelete > 0 && System.currentTimeMillis() - confirmAt > 5000) confirmDelete = 0;
		// confirmDelete 1 to 3 selects the matching warning label.
		String del = confirmDelete > 0
				? I18n.t(new String[]{"Sicher? (1/3)", "Wirklich sicher? (2/3)", "Letzte Chance! (3/3)"}[confirmDelete - 1])
				: I18n.t("🗑 Löschen");
		button(g, x, y, del, A_DELETE, mx, my, Theme.RED);
		String back = I18n.t("✕ Zurück (Esc)");
		button(g, cl() + cw() - field_22793.method_1727(back) - 12, y, back, A_BACK, mx, my, Theme.TEXT);
	}

	private void act(int action, int index) {
		// Any other action cancels a pending delete confirmation.
		if (action != A_DELETE) confirmDelete = 0;
		switch (action) {
			case A_OPEN_VIEWER -> viewer = index;
			case A_PREV -> viewer = Math.max(0, viewer - 1);
			case A_NEXT -> viewer = Math.min(shots.size() - 1, viewer + 1);
			case A_COPY -> {
				say(I18n.t("Kopiere …"));
				Shots.copy(shots.get(viewer).path(), ok -> say(ok ? I18n.t("✔ Bild in der Zwischenablage") : I18n.t("✘ Kopieren hat nicht geklappt")));
			}
			case A_OPEN -> Shots.open(shots.get(viewer).path());
			case A_DIR -> Shots.openDir();
			case A_DELETE -> {
				// Presses one to three only advance the count; the fourth press within the time
				// limit deletes.
				if (confirmDelete < 3) {
					confirmDelete++;
					confirmAt = System.currentTimeMillis();
				} else {
					confirmDelete = 0;
					Shots.Shot s = shots.get(viewer);
					if (Shots.delete(s.path())) {
						// The entry is removed from the list only if Shots.delete reports success.
						// The viewer then stays on the same position, which now holds the next
						// image, or on the new last one.
						shots.remove(viewer);
						say(I18n.t("Gelöscht: ") + s.name());
						if (shots.isEmpty()) viewer = -1;
						else viewer = Math.min(viewer, shots.size() - 1);
					} else {
						say(I18n.t("✘ Löschen hat nicht geklappt"));
					}
				}
			}
			case A_BACK -> viewer = -1;
			case A_RELOAD -> {
				Shots.releaseAll();
				shots = Shots.list();
				say(shots.size() + I18n.t(" Screenshots geladen"));
			}
			default -> {
			}
		}
	}

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		if (event.method_74245() == 0) {
			// Uses the boxes of the previous frame in drawing order, and the first hit wins. Only
			// button value 0 is handled here; everything else goes to super.
			for (int[] b : boxes) {
				if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2]
						&& event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
					act(b[4], b[5]);
					return true;
				}
			}
		}
		return super.method_25402(event, doubleClick);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (viewer >= 0) {
			// hoch = vorheriges Bild, runter = nächstes
			act(scrollY > 0 ? A_PREV : A_NEXT, 0);
			return true;
		}
		if (mouseX >= cl() && mouseX < cl() + cw() && mouseY >= ct() && mouseY < cb()) {
			// Moves one row per wheel event. Only the lower bound is applied here; renderGrid caps
			// the upper bound on the next frame.
			scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
			return true;
		}
		return super.method_25401(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean method_25404(class_11908 event) {
		// Keys are handled only in the enlarged view; in the grid every key goes to super.
		if (viewer >= 0) {
			switch (event.comp_4795()) {
				case 256 -> { act(A_BACK, 0); return true; } // Esc
				case 262 -> { act(A_NEXT, 0); return true; }
				case 263 -> { act(A_PREV, 0); return true; }
				case 261 -> { act(A_DELETE, 0); return true; }
				default -> {
					if (event.comp_4795() == 67 && event.method_74240()) {
						act(A_COPY, 0); return true; // Strg+C
					}
				}
			}
		}
		return super.method_25404(event);
	}
}
