/*
 * Builds the settings tab for the buttons that are laid over the player inventory. It has a
 * toolbar row (show tile, add, reset, reset positions, lock toggle) above a scrolling list with
 * one row per button: icon slot, label field, command field, icon picker, enable switch and
 * delete. Field edits write straight into the InvButtons.Button objects; saving happens on the
 * icon, switch, delete, scroll and close actions. Every change to the list calls method_41843,
 * which runs method_25426 again. That run clamps scroll and refills iconSpots, which
 * renderCardsBelowWidgets then draws.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.buttons.InvButtons;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.Tile;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/** Sub-tab "Inventory Buttons" – overlay buttons on the player inventory. */
public class ButtonsTab extends DropHiderTabScreen {

	
	/**
	 * Height in pixels of one list row; the visible row count is the list area height divided by
	 * this.
	 */
	private static final int ROW = 24;
	/**
	 * Each entry is {index into InvButtons.all(), x, y} for one icon slot, filled in method_25426
	 * and drawn in renderCardsBelowWidgets.
	 */
	private final List<int[]> iconSpots = new ArrayList<>();
	/**
	 * Index of the first visible row; it survives rebuilds and is clamped to a valid range in
	 * method_25426.
	 */
	private int scroll;
	private boolean confirmReset;
	/**
	 * Y of the first list row; the hint line is drawn 12 pixels above it.
	 */
	private int listTop;

	public ButtonsTab(class_437 parent) {
		super(parent, Category.BUTTONS);
	}

	@Override
	protected void method_25426() {
		addTabs();
		iconSpots.clear();
		List<InvButtons.Button> all = InvButtons.all();

		int y = ct();
		// Five equal toolbar columns with four 4px gaps, so 16 is taken off first; e.g. cw() 316
		// gives tileW 60.
		int tileW = (cw() - 16) / 5;
		method_37063(new Tile(cl(), y, tileW, new class_1799(class_1802.field_8106),
				class_2561.method_43471("gui.multimod.buttons.show"),
				class_2561.method_43471("gui.multimod.buttons.show.desc"),
				() -> DropHiderConfig.inventoryButtons,
				v -> { DropHiderConfig.inventoryButtons = v; DropHiderConfig.save(); }));
		FlatButton add = method_37063(FlatButton.of(class_2561.method_43469("gui.multimod.buttons.add", all.size(), 50), b -> {
			// The cap is checked again here because the list can change after the label and active
			// flag were set.
			if (InvButtons.all().size() >= 50) return;
			int[] spot = InvButtons.freeSpot();
			InvButtons.all().add(InvButtons.create(I18n.t("Neu"), "/", spot[0], spot[1]));
			InvButtons.save();
			// The clamp below turns this into all.size() - visible, so the new row ends up last on
			// screen; e.g. 12 buttons and 8 visible rows give scroll 4.
			scroll = Integer.MAX_VALUE; // jump to the bottom (clamped to the max)
			method_41843();
		}).bounds(cl() + tileW + 4, y + 1, tileW, 20).build());
		// The add button stays greyed out while 50 buttons exist.
		add.field_22763 = all.size() < 50;
		method_37063(FlatButton.confirm3(class_2561.method_43471("gui.multimod.buttons.reset"), () -> {
			InvButtons.reset();
			// The list length changes on reset, so the old offset could point past the end.
			scroll = 0;
			method_41843();
		}).bounds(cl() + 2 * (tileW + 4), y + 1, tileW, 20).build());
		method_37063(FlatButton.confirm3(class_2561.method_43471("gui.multimod.buttons.reset_pos"), InvButtons::resetPositions)
				.bounds(cl() + 3 * (tileW + 4), y + 1, tileW, 20).build());
		method_37063(FlatButton.of(class_2561.method_43470(DropHiderConfig.invButtonsLocked ? I18n.t("🔒 Gesichert") : I18n.t("🔓 Verschiebbar")), b -> {
			DropHiderConfig.invButtonsLocked = !DropHiderConfig.invButtonsLocked;
			// Clearing every per-button lock value makes all buttons follow the new global setting
			// again.
			for (InvButtons.Button bt : InvButtons.all()) bt.lock = null;
			InvButtons.save();
			DropHiderConfig.save();
			method_41843();
		}).bounds(cl() + 4 * (tileW + 4), y + 1, tileW, 20)
				.tooltip(class_7919.method_47407(class_2561.method_43470(I18n.t("Gesichert: Knöpfe lassen sich nicht verschieben. Im Inventar mit U über einem Knopf einzeln entsperren (und wieder sperren). Mittelklick richtet die Reihe aus."))))
				.build());

		// 22 pixels for the toolbar row plus 18 for the hint line.
		listTop = y + 22 + 18;
		// At least one row is shown even when the area is shorter than ROW.
		int visible = Math.max(1, (cb() - listTop) / ROW);
		// Keeps scroll between 0 and the last offset that still fills the view; e.g. 10 buttons, 4
		// visible, scroll 9 becomes 6.
		scroll = Math.max(0, Math.min(scroll, Math.max(0, all.size() - visible)));

		int labelW = Math.min(110, (cw() - 120) / 3);
		int iconW = Math.min(90, (cw() - 120) / 4);
		// The command field takes the width the other columns leave over; e.g. cw() 400 gives
		// labelW 93, iconW 70, cmdW 153.
		int cmdW = cw() - 22 - labelW - iconW - 24 - 18 - 20;
		for (int i = scroll; i < Math.min(all.size(), scroll + visible); i++) {
			InvButtons.Button b = all.get(i);
			int ry = listTop + (i - scroll) * ROW;
			int x = cl();
			// Only the slot position is stored here; the icon itself is drawn each frame from the
			// button's current state.
			iconSpots.add(new int[] { i, x + 2, ry + 2 });
			x += 22;
			class_342 label = new class_342(field_22793, x, ry + 2, labelW, 18, class_2561.method_43471("gui.multimod.buttons.col.name"));
			label.method_1880(40);
			label.method_1852(b.label);
			// Typed text is kept only in memory until one of the later save calls runs.
			label.method_1863(v -> b.label = v);
			method_37063(label);
			x += labelW + 4;
			class_342 cmd = new class_342(field_22793, x, ry + 2, cmdW, 18, class_2561.method_43471("gui.multimod.buttons.col.command"));
			cmd.method_1880(120);
			cmd.method_1852(b.command);
			cmd.method_1863(v -> b.command = v);
			method_37063(cmd);
			x += cmdW + 4;
			method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Icon")), b0 -> {
				// Saving before the picker opens keeps label and command edits made so far.
				InvButtons.save();
				field_22787.method_1507(new IconPickerScreen(this, b.icon, id -> { b.icon = id; InvButtons.save(); }));
			}).bounds(x, ry + 2, iconW, 18)
					.tooltip(class_7919.method_47407(class_2561.method_43470(b.icon.isBlank() ? I18n.t("Icon wählen (aktuell: automatisch aus dem Befehl)") : I18n.t("Icon wählen (aktuell: ") + b.icon + ")")))
					.build());
			x += iconW + 4;
			method_37063(new ToggleSwitch(x, ry + 6, class_2561.method_43470(b.label), () -> b.enabled, v -> { b.enabled = v; InvButtons.save(); }));
			x += 28;
			method_37063(FlatButton.of(class_2561.method_43470("✕"), b0 -> {
				InvButtons.all().remove(b);
				InvButtons.save();
				method_41843();
			}).bounds(x, ry + 2, 16, 18).build());
		}
	}

	@Override
	protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
		List<InvButtons.Button> all = InvButtons.all();
		g.method_51439(field_22793, class_2561.method_43471("gui.multimod.buttons.hint"), cl(), listTop - 12, Theme.FAINT, false);
		for (int[] s : iconSpots) {
			// s[0] stays valid because add, delete and reset each rebuild the screen, which
			// refills iconSpots from the current list.
			InvButtons.Button b = all.get(s[0]);
			Theme.box(g, s[1] - 1, s[2] - 1, 20, 20, b.enabled ? Theme.CARD : Theme.BUTTON_OFF,
					b.enabled ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
			g.method_51427(b.iconStack(), s[1] + 1, s[2] + 1);
		}
		if (all.isEmpty())
			g.method_27534(field_22793, class_2561.method_43471("gui.multimod.buttons.empty"), cx(), listTop + 10, Theme.MUTED);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		int before = scroll;
		// Each wheel notch moves two rows, whatever its size; positive scrollY scrolls up. Only
		// the lower bound is applied here, and the rebuild applies the upper one, e.g. scroll 3
		// plus one notch down gives 5.
		scroll = Math.max(0, scroll - (int) Math.signum(scrollY) * 2);
		if (scroll != before) {
			// Rebuilding makes new text fields, so pending edits are saved first.
			InvButtons.save();
			method_41843();
		}
		// The wheel event is always consumed, even when scroll did not change.
		return true;
	}

	@Override
	public void method_25432() {
		// Edits made in the text fields are saved when the screen closes.
		InvButtons.save();
		super.method_25432();
	}
}
