// Stand-in for Minecraft's client.gui.widget.TextFieldWidget (plain, see README).
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A one-line text field. While focused it takes typed characters (inserted at the cursor, within the maximum
 * length and the text predicate), Backspace/Delete, Left/Right/Home/End (Shift selects) and Ctrl+A/C/V/X with the
 * keyboard's clipboard. Every change of the text calls the changed listener. A click focuses it and puts the
 * cursor near the pointer.
 */
public class class_342 extends class_339 {
	private final class_327 textRenderer;
	private String text = "";
	private int maxLength = 32;
	private boolean drawsBackground = true;
	private boolean editable = true;
	private int firstCharacterIndex;
	private int selectionStart;
	private int selectionEnd;
	private int editableColor = 0xFFE0E0E0;
	private int uneditableColor = 0xFF707070;
	private class_2561 placeholder;
	private String suggestion;
	private Consumer<String> changedListener;
	private Predicate<String> textPredicate = Objects::nonNull;

	public class_342(class_327 textRenderer, int width, int height, class_2561 text) {
		this(textRenderer, 0, 0, width, height, text);
	}

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
		this(textRenderer, x, y, width, height, null, text);
	}

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_342 copyFrom, class_2561 text) {
		super(x, y, width, height, text);
		this.textRenderer = textRenderer;
		if (copyFrom != null) method_1852(copyFrom.method_1882());
	}

	public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; } // setChangedListener

	public void method_1890(Predicate<String> textPredicate) { this.textPredicate = textPredicate; } // setTextPredicate

	/** Replaces the text (cut to the maximum length) if the predicate accepts it; the cursor goes to the end. */
	public void method_1852(String text) { // setText
		if (!textPredicate.test(text)) return;
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
		method_1872();
		method_1884(selectionStart);
		onChanged(this.text);
	}

	public String method_1882() { return text; } // getText

	public String method_1866() { // getSelectedText
		int a = Math.min(selectionStart, selectionEnd);
		int b = Math.max(selectionStart, selectionEnd);
		return text.substring(a, b);
	}

	/** Inserts {@code insert} at the cursor, replacing the selection; invalid characters are dropped. */
	public void method_1867(String insert) { // write
		int a = Math.min(selectionStart, selectionEnd);
		int b = Math.max(selectionStart, selectionEnd);
		int room = maxLength - text.length() - (a - b);
		if (room <= 0) return;
		StringBuilder clean = new StringBuilder();
		insert.codePoints().filter(cp -> cp >= 32 && cp != 127 && cp != 167).forEach(clean::appendCodePoint);
		String add = clean.toString();
		if (add.length() > room) add = add.substring(0, room);
		String result = new StringBuilder(text).replace(a, b, add).toString();
		if (!textPredicate.test(result)) return;
		text = result;
		method_1883(a + add.length());
		method_1884(selectionStart);
		onChanged(text);
	}

	private void onChanged(String newText) {
		if (changedListener != null) changedListener.accept(newText);
	}

	/** Deletes {@code characterOffset} characters from the cursor (negative: backwards), or the selection. */
	public void method_1878(int characterOffset) { // eraseCharacters
		if (text.isEmpty()) return;
		if (selectionEnd != selectionStart) {
			method_1867("");
			return;
		}
		int cursor = selectionStart;
		int target = Math.max(0, Math.min(text.length(), cursor + characterOffset));
		int a = Math.min(cursor, target);
		int b = Math.max(cursor, target);
		if (a == b) return;
		String result = new StringBuilder(text).delete(a, b).toString();
		if (!textPredicate.test(result)) return;
		text = result;
		method_1883(a);
		method_1884(selectionStart);
		onChanged(text);
	}

	public int method_1881() { return selectionStart; } // getCursor

	/** Moves the cursor (clamped to the text); without {@code shiftKeyDown} the selection collapses to it. */
	public void method_1883(int cursor) { // setSelectionStart
		selectionStart = Math.max(0, Math.min(text.length(), cursor));
		// The view here only scrolls left to reach the cursor and never moves right, unlike the
		// game's field, which scrolls either way so the cursor always stays in view.
		if (firstCharacterIndex > selectionStart) firstCharacterIndex = selectionStart;
	}

	public void method_1875(int cursor, boolean shiftKeyDown) { // setCursor
		method_1883(cursor);
		if (!shiftKeyDown) method_1884(selectionStart);
	}

	public void method_1884(int index) { // setSelectionEnd
		selectionEnd = Math.max(0, Math.min(text.length(), index));
	}

	public void method_1870(boolean shiftKeyDown) { method_1875(0, shiftKeyDown); } // setCursorToStart

	public void method_1872() { method_1883(text.length()); } // setCursorToEnd

	public void method_1880(int maxLength) { // setMaxLength
		this.maxLength = maxLength;
		if (text.length() > maxLength) {
			text = text.substring(0, maxLength);
			onChanged(text);
		}
	}

	public int method_1861() { return maxLength; } // getMaxLength

	public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; } // setDrawsBackground

	public void method_1888(boolean editable) { this.editable = editable; } // setEditable

	public void method_1868(int color) { this.editableColor = color; } // setEditableColor

	public void method_1860(int color) { this.uneditableColor = color; } // setUneditableColor

	public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; } // setPlaceholder

	public void method_1887(String suggestion) { this.suggestion = suggestion; } // setSuggestion

	public boolean method_1885() { return field_22764; } // isVisible

	public void method_1862(boolean visible) { this.field_22764 = visible; } // setVisible

	/** Visible, focused and editable: only then it takes keys and characters. */
	public boolean method_20315() { return method_1885() && method_25370() && editable; } // isActive

	/** The width the text is drawn in. */
	public int method_1859() { return drawsBackground ? method_25368() - 8 : method_25368(); } // getInnerWidth

	@Override
	public boolean method_25400(class_11905 input) { // charTyped
		if (!method_20315()) return false;
		if (input.isValidChar()) {
			if (editable) method_1867(input.asString());
			return true;
		}
		return false;
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		if (!method_20315()) return false;
		boolean ctrl = input.method_74240();
		boolean shift = input.method_74239();
		class_309 keyboard = class_310.method_1551().field_1774;
		if (ctrl) {
			switch (input.comp_4795()) {
				case 65 -> { // A
					method_1872();
					method_1884(0);
					return true;
				}
				case 67 -> { // C
					keyboard.method_1455(method_1866());
					return true;
				}
				case 86 -> { // V
					if (editable) method_1867(keyboard.method_1460());
					return true;
				}
				case 88 -> { // X
					keyboard.method_1455(method_1866());
					if (editable) method_1867("");
					return true;
				}
				default -> { }
			}
		}
		// Ctrl only adds select-all, copy, paste and cut here; the game's field also moves the
		// cursor by words with Ctrl+Left/Right and erases whole words with Ctrl+Backspace/Delete.
		switch (input.comp_4795()) {
			case 259 -> { // Backspace
				if (editable) method_1878(-1);
				return true;
			}
			case 261 -> { // Delete
				if (editable) method_1878(1);
				return true;
			}
			case 262 -> { // Right
				method_1875(selectionStart + 1, shift);
				return true;
			}
			case 263 -> { // Left
				method_1875(selectionStart - 1, shift);
				return true;
			}
			case 268 -> { // Home
				method_1870(shift);
				return true;
			}
			case 269 -> { // End
				method_1875(text.length(), shift);
				return true;
			}
			default -> {
				return false;
			}
		}
	}

	/** A click puts the cursor at the character nearest the pointer. */
	@Override
	public void method_25348(class_11909 click, boolean doubled) { // onClick
		int offset = (int) Math.floor(click.comp_4798()) - method_46426();
		if (drawsBackground) offset -= 4;
		String shown = textRenderer.method_27523(text.substring(firstCharacterIndex), method_1859());
		method_1875(textRenderer.method_27523(shown, offset).length() + firstCharacterIndex, click.method_74239());
	}

	/** Draws the visible part of the text, or the placeholder while empty and not focused, and the suggestion. */
	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) { // renderWidget
		// Only the text, the placeholder and the suggestion are drawn here; the game's field also
		// draws its background and border, a blinking cursor and the selection highlight.
		int color = editable ? editableColor : uneditableColor;
		int x = drawsBackground ? method_46426() + 4 : method_46426();
		int y = drawsBackground ? method_46427() + (method_25364() - 8) / 2 : method_46427();
		String shown = textRenderer.method_27523(text.substring(firstCharacterIndex), method_1859());
		if (text.isEmpty() && placeholder != null && !method_25370()) {
			context.method_27535(textRenderer, placeholder, x, y, color);
			return;
		}
		context.method_51433(textRenderer, shown, x, y, color, true);
		if (suggestion != null && selectionStart == text.length()) {
			context.method_51433(textRenderer, suggestion, x + textRenderer.method_1727(shown), y, 0xFF808080, true);
		}
	}

	@Override
	protected void method_47399(class_6382 builder) { } // appendClickableNarrations
}
