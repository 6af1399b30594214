// Stand-in for Minecraft's client.gui.screen.ingame.AbstractSignEditScreen (plain, see README).
package net.minecraft;

/**
 * The sign editor: four lines, one of them current. Typed characters go to the end of the current line (at most
 * 90 pixels wide), Backspace removes its last character, Up/Down/Enter change the line. The lines are kept in
 * {@code messages}; drawing shows them centred. When the screen goes (closed or replaced), the lines go to the server:
 * printed {@code [to server] sign X Y Z "line1" "line2" "line3" "line4"}.
 */
public class class_7743 extends class_437 {
	protected final String[] field_40425; // messages
	private final class_2338 pos;
	private int currentRow;

	public class_7743(class_2338 pos, String[] messages) {
		super(class_2561.method_43471("sign.edit"));
		this.pos = pos;
		this.field_40425 = new String[] {"", "", "", ""};
		for (int i = 0; i < 4 && messages != null && i < messages.length; i++) {
			field_40425[i] = messages[i] == null ? "" : messages[i];
		}
	}

	@Override
	public boolean method_25400(class_11905 input) { // charTyped
		if (!input.isValidChar()) return false;
		String next = field_40425[currentRow] + input.asString();
		// The cap is a fixed 90 px, and a null font lifts it; the game uses the sign's own width,
		// which is 60 for hanging signs.
		if (field_22793 == null || field_22793.method_1727(next) <= 90) field_40425[currentRow] = next;
		return true;
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		int key = input.comp_4795();
		if (key == 265) { // Up
			currentRow = (currentRow + 3) % 4;
			return true;
		}
		if (key == 264 || key == 257 || key == 335) { // Down, Enter
			currentRow = (currentRow + 1) % 4;
			return true;
		}
		// The game deletes at a movable cursor and also handles Delete and the clipboard.
		if (key == 259) { // Backspace
			String line = field_40425[currentRow];
			if (!line.isEmpty()) field_40425[currentRow] = line.substring(0, line.length() - 1);
			return true;
		}
		return super.method_25404(input);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) { // render
		super.method_25394(context, mouseX, mouseY, deltaTicks);
		context.method_27534(field_22793, field_22785, field_22789 / 2, 40, 0xFFFFFFFF);
		for (int i = 0; i < 4; i++) {
			context.method_25300(field_22793, field_40425[i], field_22789 / 2, 90 + i * 10, 0xFF000000);
		}
	}

	/** As the game's removed(): the sign update packet with the sign's position and its four lines. */
	@Override
	public void method_25432() { // removed
		StringBuilder b = new StringBuilder("[to server] sign " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
		for (String line : field_40425) b.append(" \"").append(line).append('"');
		System.out.println(b);
	}

	/** Host-facing: the line being edited. */
	public int currentRow() { return currentRow; }
}
