/*
 * Shows a small panel with three on/off switches for the job-quest settings in DropHiderConfig, a
 * button that opens the HUD editor and a button that closes the screen. During layout, toggle adds
 * each switch and records its label text and position. Rendering draws the panel, then the
 * recorded labels, then the widgets on top.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.HudEditScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Schnelleinstellungen der Job-Aufgaben.
 */
public class JobQuestScreen extends class_437 {

	private static final int W = 270;
	/**
	 * Vertical step between toggle rows.
	 */
	private static final int ROW = 18;

	private final class_437 parent;
	/**
	 * Each entry is {text, x, y}; the render casts them back, so the order String, int, int must
	 * be kept.
	 */
	private final List<Object[]> labels = new ArrayList<>();
	private int x0, y0, h;

	public JobQuestScreen(class_437 parent) {
		super(class_2561.method_43470(I18n.t("Job-Aufgaben")));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// Cleared so a repeated layout does not duplicate labels.
		labels.clear();
		// Fixed height that fits three toggle rows, a 6px gap and two buttons 20px apart.
		h = 144;
		x0 = (this.field_22789 - W) / 2;
		y0 = (this.field_22790 - h) / 2;
		int y = y0 + 24;
		y = toggle(y, I18n.t("Job-Aufgaben-HUD anzeigen"), () -> DropHiderConfig.jobQuestHud, v -> DropHiderConfig.jobQuestHud = v);
		y = toggle(y, I18n.t("Im Hintergrund laden (/farmer, /hunter, /merchant, /jobitem)"), () -> DropHiderConfig.jobQuestAuto, v -> DropHiderConfig.jobQuestAuto = v);
		y = toggle(y, I18n.t("Crops/Mobs mit x-fachem Geld zeigen"), () -> DropHiderConfig.jobQuestBonus, v -> DropHiderConfig.jobQuestBonus = v);

		y += 6;
		this.method_37063(FlatButton.of(class_2561.method_43470(I18n.t("HUD verschieben …")), b -> this.field_22787.method_1507(new HudEditScreen(this)))
				.bounds(x0 + 10, y, W - 20, 16).build());
		y += 20;
		this.method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Fertig")), b -> method_25419())
				.bounds(x0 + 10, y, W - 20, 16).build());
	}

	private int toggle(int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
		labels.add(new Object[] { label, x0 + 10, y + 3 });
		this.method_37063(new ToggleSwitch(x0 + W - 10 - 24, y + 2,
				class_2561.method_43470(label), get, v -> { set.accept(v); DropHiderConfig.save(); }));
		return y + ROW;
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
		g.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);
		Theme.box(g, x0, y0, W, h, Theme.CARD, Theme.CARD_EDGE);
		g.method_51439(this.field_22793, this.field_22785, x0 + 10, y0 + 9, Theme.ACCENT, false);
		for (Object[] l : labels)
			Theme.drawFit(g, this.field_22793, (String) l[0], (int) l[1], (int) l[2], W - 50, Theme.TEXT);

		super.method_25394(g, mouseX, mouseY, partialTick);
	}

	@Override
	public void method_25420(class_332 g, int mx, int my, float pt) {
	}

	@Override
	public void method_25419() {
		this.field_22787.method_1507(parent);
	}
}
