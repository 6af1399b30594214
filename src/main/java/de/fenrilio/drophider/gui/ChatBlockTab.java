/*
 * Builds the chat filter tab: an on/off switch, then two columns holding blocked player names and
 * blocked words. Each column has a text field and a "+" button that adds the entry through
 * ChatBlock.toggleUser or toggleWord, unless a case-insensitive match already exists. Lists are
 * drawn every frame in method_25394, which also records the ✕ hit boxes in removeBoxes.
 * method_25402 reads those boxes and calls the same toggle method with the stored entry.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.chat.ChatBlock;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Sub-tab "Chat-Filter": hide chat lines from listed players or containing listed words. */
public class ChatBlockTab extends DropHiderTabScreen {

	/**
	 * Rebuilt every frame, so the hit boxes always match the rows drawn last.
	 */
	private final List<int[]> removeBoxes = new ArrayList<>(); // x,y,w,h,list(0=user,1=word),index

	/**
	 * Set in method_25426 and read while rendering and clicking.
	 */
	private int colW, rightX, listY;
	private class_342 user, word;

	public ChatBlockTab(class_437 parent) {
		super(parent, Category.CHATBLOCK);
	}

	@Override
	protected void method_25426() {
		addTabs();
		// Two equal columns with a 16px gutter; the divider line sits at rightX - 9.
		colW = (cw() - 16) / 2;
		rightX = cl() + colW + 16;

		int y = ct();
		method_37063(new ToggleSwitch(cl() + cw() - 24, y + 2, class_2561.method_43470(I18n.t("Chat-Filter aktiv")), () -> DropHiderConfig.chatBlock, v -> {
			DropHiderConfig.chatBlock = v;
			DropHiderConfig.save();
		}));

		y += 30;
		user = method_37063(new class_342(field_22793, cl(), y, colW - 40, 16, class_2561.method_43470(I18n.t("Spielername"))));
		user.method_1880(17);
		// Input containing a space or comma is refused as it is typed.
		user.method_1890(s -> !s.contains(" ") && !s.contains(","));
		method_37063(FlatButton.of(class_2561.method_43470("+"), b -> {
			// Blank input is ignored; otherwise the field is cleared even when the name was
			// already listed.
			if (user.method_1882().isBlank()) return;
			if (!containsIgnoreCase(ChatBlock.users(), user.method_1882()))
				ChatBlock.toggleUser(user.method_1882());
			user.method_1852("");
		}).bounds(cl() + colW - 36, y, 36, 16).build());

		word = method_37063(new class_342(field_22793, rightX, y, colW - 40, 16, class_2561.method_43470(I18n.t("Wort"))));
		word.method_1880(40);
		word.method_1890(s -> !s.contains(","));
		method_37063(FlatButton.of(class_2561.method_43470("+"), b -> {
			if (word.method_1882().isBlank()) return;
			if (!containsIgnoreCase(ChatBlock.words(), word.method_1882().trim()))
				ChatBlock.toggleWord(word.method_1882());
			word.method_1852("");
		}).bounds(rightX + colW - 36, y, 36, 16).build());

		// The list rows start one input row (16) plus a 6px gap below the fields.
		listY = y + 22;
	}

	private static boolean containsIgnoreCase(List<String> list, String v) {
		// A leading dot is stripped from both sides before comparing, so ".Steve" and "steve"
		// count as the same entry.
		String n = v.trim().replaceFirst("^\\.", "");
		for (String s : list)
			if (s.replaceFirst("^\\.", "").equalsIgnoreCase(n)) return true;
		return false;
	}

	@Override
	protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
		g.method_51433(field_22793, I18n.t("Chat-Filter aktiv"), cl(), ct() + 3, Theme.TEXT, false);
		g.method_51433(field_22793, I18n.t("Auch per /multimod chatblock user <Name> | word <Wort>"), cl(), ct() + 15, Theme.FAINT, false);

		g.method_51433(field_22793, I18n.t("SPIELER"), cl(), ct() + 24 - 2, Theme.ACCENT_SOFT, false);
		g.method_51433(field_22793, I18n.t("WÖRTER"), rightX, ct() + 24 - 2, Theme.ACCENT_SOFT, false);
		g.method_25294(rightX - 9, ct() + 22, rightX - 8, cb(), -14934750);
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
		// The parent is drawn first so the placeholders and lists appear on top of it.
		super.method_25394(g, mouseX, mouseY, partialTick);
		// placeholders for the empty, unfocused entry fields
		if (user.method_1882().isEmpty() && !user.method_25370())
			g.method_51433(field_22793, I18n.t("Name (Bedrock: .Name)"), user.method_46426() + 4, user.method_46427() + 4, Theme.FAINT, false);
		if (word.method_1882().isEmpty() && !word.method_25370())
			g.method_51433(field_22793, "67", word.method_46426() + 4, word.method_46427() + 4, Theme.FAINT, false);
		// Cleared before both columns add their boxes for this frame.
		removeBoxes.clear();
		list(g, mouseX, mouseY, cl(), ChatBlock.users(), 0, I18n.t("Nachrichten von diesen Spielern werden ausgeblendet – Nachrichten, in denen der Name nur vorkommt, nicht."));
		list(g, mouseX, mouseY, rightX, ChatBlock.words(), 1, I18n.t("Nachrichten mit diesem Wort werden ausgeblendet (Spielernamen zählen nicht)."));
	}

	private void list(class_332 g, int mx, int my, int x, List<String> items, int col, String empty) {
		int y = listY;
		// An empty column shows the explanation text wrapped to the column width, 10 pixels per
		// line.
		if (items.isEmpty()) {
			int ly = y;
			for (class_5481 line : field_22793.method_1728(class_2561.method_43470(empty), colW)) {
				g.method_51430(field_22793, line, x, ly, Theme.FAINT, false);
				ly += 10;
			}
			return;
		}
		// Rows are 14 tall at a 16px pitch and stop once one would pass cb(); entries below that
		// are neither drawn nor clickable.
		for (int i = 0; i < items.size() && y + 15 <= cb(); i++, y += 16) {
			boolean hover = mx >= x && mx < x + colW && my >= y && my < y + 14;
			Theme.box(g, x, y, colW, 14, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
			// Text is trimmed to colW - 20 to leave room for the ✕; names are drawn in TEXT, words
			// in ACCENT.
			g.method_51433(field_22793, field_22793.method_27523(items.get(i), colW - 20), x + 4, y + 3, col == 0 ? Theme.TEXT : Theme.ACCENT, false);
			int bx = x + colW - 12;
			g.method_51433(field_22793, "✕", bx, y + 3, hover && mx >= bx ? Theme.RED : Theme.FAINT, false);
			// The hit box starts one pixel left of the glyph and is 12 by 14.
			removeBoxes.add(new int[] { bx - 1, y, 12, 14, col, i });
		}
	}

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		// Only the left mouse button removes entries.
		if (event.method_74245() == 0) {
			for (int[] b : removeBoxes) {
				if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2] && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
					// b[5] indexes the list as it was drawn last frame; returning true stops other
					// widgets from getting the click.
					if (b[4] == 0) ChatBlock.toggleUser(ChatBlock.users().get(b[5]));
					else ChatBlock.toggleWord(ChatBlock.words().get(b[5]));
					return true;
				}
			}
		}
		return super.method_25402(event, doubleClick);
	}
}
