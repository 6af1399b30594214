// Stand-in for Minecraft's client.gui.screen.ChatScreen (plain, see README).
package net.minecraft;

/**
 * The chat input: a focused text field (at most 256 characters) starting with the given text. Enter sends the
 * line (a line starting with "/" as a command, else as a chat message) through the network handler and closes the
 * screen.
 */
public class class_408 extends class_437 {
	protected class_342 field_2382; // chatField
	private final String originalChatText;
	private final boolean draft;

	public class_408(String originalChatText, boolean draft) {
		super(class_2561.method_43471("chat_screen.title"));
		this.originalChatText = originalChatText;
		this.draft = draft;
	}

	@Override
	protected void method_25426() { // init
		field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12,
				class_2561.method_43471("chat.editBox"));
		field_2382.method_1880(256);
		field_2382.method_1858(false);
		field_2382.method_1852(originalChatText);
		method_25429(field_2382);
		method_48265(field_2382);
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		if (input.isEnter()) {
			method_44056(field_2382.method_1882(), true);
			field_22787.method_1507(null);
			return true;
		}
		return super.method_25404(input);
	}

	/** Sends a chat line: "/..." as a command, anything else as a chat message. Blank lines are not sent. */
	public void method_44056(String chatText, boolean addToHistory) { // sendMessage
		// The addToHistory flag is ignored here and no line is kept in a chat history, unlike
		// Minecraft, which records the line when the flag is true.
		String text = chatText.strip();
		if (text.isEmpty() || field_22787.method_1562() == null) return;
		if (text.startsWith("/")) field_22787.method_1562().method_45730(text.substring(1));
		else field_22787.method_1562().method_45729(text);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) { // render
		context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
		field_2382.method_25394(context, mouseX, mouseY, deltaTicks);
		super.method_25394(context, mouseX, mouseY, deltaTicks);
	}

	@Override
	public boolean method_25421() { return false; } // shouldPause

	/** Host-facing: whether the text was a kept draft. */
	public boolean isDraft() { return draft; }
}
