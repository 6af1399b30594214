/*
 * Holds back outgoing sign and rename commands, and any chat message or private-message command
 * containing a link, until the player confirms. When a check fails, ask stores the held text and
 * the time in shared static fields, prints a question with confirm and cancel buttons that run
 * /multimod commands, and returns false so the send is dropped. confirm moves the pending text
 * into a bypass field and sends it again. The next check finds the exact match, clears the bypass
 * and lets it through. A link message also passes if it is resent unchanged within half of the
 * 30-second window.
 */
package de.fenrilio.drophider.guard;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * Confirmation gates: item signing/renaming (commands) and chat messages containing links.
 * A gated action is blocked, a chat message explains it and offers a button; the follow-up
 * action (button or resending) goes through unchallenged.
 */
public final class SendGuard {
	private SendGuard() {
	}

	private static final Pattern LINK = Pattern.compile(
			"(?i)(https?://|www\\.)\\S+"
					+ "|\\b[a-z0-9][a-z0-9-]*\\.(de|com|net|org|eu|gg|io|xyz|tv|me|info|at|ch|to|ly|link|shop|online|dev|app|co|uk)\\b(/\\S*)?");

	private static final Set<String> MSG_COMMANDS =
			Set.of("msg", "tell", "w", "whisper", "r", "reply", "m");

	/**
	 * At most one action is pending at a time: every ask overwrites both fields and the shared
	 * timestamp, so a new question replaces the previous one.
	 */
	private static String pendingCommand;
	private static String pendingChat;
	private static long pendingAt;
	/**
	 * One-shot passes, each used up by the next check that receives an exactly equal string.
	 */
	private static String bypassCommand;
	private static String bypassChat;
	private static final long WINDOW_MS = 30_000;

	public static void register() {
		ClientSendMessageEvents.ALLOW_COMMAND.register(SendGuard::allowCommand);
		ClientSendMessageEvents.ALLOW_CHAT.register(SendGuard::allowChat);
	}

	private static boolean active() {
		return DropHiderConfig.modEnabled;
	}

	/**
	 * The bypass test runs before the enable check, so a confirmed command still goes through if
	 * the mod was switched off in between. Only the lower-cased first word decides, so "Sign foo"
	 * is gated like "sign foo".
	 */
	private static boolean allowCommand(String command) {
		if (command.equals(bypassCommand)) {
			bypassCommand = null;
			return true;
		}
		if (!active())
			return true;
		String[] parts = command.trim().split("\\s+", 2);
		String word = parts[0].toLowerCase(Locale.ROOT);

		// Sign and rename have no resend shortcut; they pass only through the confirm button,
		// which sets bypassCommand, or through allowNext.
		if (DropHiderConfig.signConfirm && (word.equals("sign") || word.equals("signieren"))) {
			return ask(command, null, I18n.t("Item wirklich signieren? Das lässt sich nicht rückgängig machen."),
					I18n.t("[Ausführen]"), itemDetail(parts.length > 1 ? I18n.t("Text: ") + parts[1] : null));
		}
		if (DropHiderConfig.renameConfirm && (word.equals("rename") || word.equals("umbenennen"))) {
			return ask(command, null, I18n.t("Item wirklich umbenennen?"),
					I18n.t("[Ausführen]"), itemDetail(parts.length > 1 ? I18n.t("Neuer Name: ") + parts[1] : null));
		}
		// Only the argument text is scanned, so a message command with no text is never gated.
		if (DropHiderConfig.linkProtection && MSG_COMMANDS.contains(word) && parts.length > 1
				&& LINK.matcher(parts[1]).find()) {
			// Sending the identical command again within 15 seconds (WINDOW_MS / 2) counts as
			// confirmation. After that it is asked anew, which also resets pendingAt.
			if (command.equals(pendingCommand) && System.currentTimeMillis() - pendingAt < WINDOW_MS / 2) {
				pendingCommand = null;
				return true;
			}
			return ask(command, null, I18n.t("Die Nachricht enthält einen Link – trotzdem senden?"),
					I18n.t("[Trotzdem senden]"), linkDetail(parts[1]));
		}
		return true;
	}

	private static boolean allowChat(String message) {
		if (message.equals(bypassChat)) {
			bypassChat = null;
			return true;
		}
		// Plain chat follows the same resend rule as message commands, using pendingChat.
		if (active() && DropHiderConfig.linkProtection && LINK.matcher(message).find()) {
			if (message.equals(pendingChat) && System.currentTimeMillis() - pendingAt < WINDOW_MS / 2) {
				pendingChat = null;
				return true;
			}
			return ask(null, message,
					I18n.t("Die Nachricht enthält einen Link – trotzdem senden? (oder nochmal abschicken)"),
					I18n.t("[Trotzdem senden]"), linkDetail(message));
		}
		return true;
	}

	/**
	 * Builds the grey "Item:" line from the player's current stack. An empty stack gets a red
	 * note; otherwise the line shows the name with a hover tooltip and a "×n" suffix when the
	 * count is above one. Any extra text goes on its own indented line. Without a player, the
	 * empty stack is used.
	 */
	private static class_5250 itemDetail(String extra) {
		class_310 mc = class_310.method_1551();
		class_1799 st = mc.field_1724 == null ? class_1799.field_8037 : mc.field_1724.method_6047();
		class_5250 line = class_2561.method_43470("  " + I18n.t("Item: ")).method_27692(class_124.field_1080);
		if (st.method_7960()) {
			line.method_10852(class_2561.method_43470(I18n.t("keins in der Hand")).method_27692(class_124.field_1061));
		} else {
			// The tooltip holds a copy, so it shows the stack as it was when the question was
			// asked.
			class_1799 copy = st.method_7972();
			line.method_10852(class_2561.method_43473().method_10852(st.method_7964())
					.method_27694(s -> s.method_10949(new class_2568.class_10612(copy))));
			if (st.method_7947() > 1)
				line.method_10852(class_2561.method_43470(" ×" + st.method_7947()).method_27692(class_124.field_1063));
		}
		if (extra != null)
			line.method_10852(class_2561.method_43470("\n  " + extra).method_27692(class_124.field_1080));
		return line;
	}

	private static class_5250 linkDetail(String text) {
		Matcher m = LINK.matcher(text);
		// Only the first link found is shown; the whole text is the fallback if nothing matches.
		String link = m.find() ? m.group() : text;
		return class_2561.method_43470("  " + I18n.t("Link: ")).method_27692(class_124.field_1080)
				.method_10852(class_2561.method_43470(link).method_27692(class_124.field_1075));
	}

	/**
	 * Exactly one of command and chat is non-null. That value becomes the pending action and the
	 * confirm button's hover text, with a leading slash for commands.
	 */
	private static boolean ask(String command, String chat, String question, String confirmLabel,
			class_5250 detail) {
		pendingCommand = command;
		pendingChat = chat;
		pendingAt = System.currentTimeMillis();
		class_5250 msg = class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
				.method_10852(class_2561.method_43470(question).method_27692(class_124.field_1080))
				.method_10852(class_2561.method_43470("\n")).method_10852(detail).method_10852(class_2561.method_43470("\n  "))
				.method_10852(button(confirmLabel, class_124.field_1060, "/multimod bestätigen",
						command != null ? "/" + command : chat)).method_10852(class_2561.method_43470(" "))
				.method_10852(button(I18n.t("[Abbrechen]"), class_124.field_1061, "/multimod abbrechen", I18n.t("Nichts senden")));
		class_310 mc = class_310.method_1551();
		// The message is queued onto the client's executor and dropped if no player exists by the
		// time it runs.
		mc.execute(() -> {
			if (mc.field_1724 != null)
				mc.field_1724.method_7353(msg, false);
		});
		// Returning false cancels the original send.
		return false;
	}

	/** Lets the given command pass the next command check unchallenged. */
	public static void allowNext(String command) {
		bypassCommand = command;
	}

	/**
	 * After more than 30 seconds, or with nothing pending, this only prints an expiry note. A
	 * pending command takes precedence over chat. The bypass is set before resending because the
	 * resent text passes through allowCommand or allowChat again.
	 */
	public static void confirm() {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null)
			return;
		if (System.currentTimeMillis() - pendingAt > WINDOW_MS || (pendingCommand == null && pendingChat == null)) {
			mc.field_1724.method_7353(
					class_2561.method_43470(I18n.t("Nichts mehr zu bestätigen (abgelaufen).")).method_27692(class_124.field_1080), false);
			return;
		}
		if (pendingCommand != null) {
			bypassCommand = pendingCommand;
			String c = pendingCommand;
			pendingCommand = null;
			mc.field_1724.field_3944.method_45730(c);
		} else {
			bypassChat = pendingChat;
			String m = pendingChat;
			pendingChat = null;
			mc.field_1724.field_3944.method_45729(m);
		}
	}

	public static void cancel() {
		// Clearing both fields makes a later confirm report that nothing is left to confirm.
		pendingCommand = null;
		pendingChat = null;
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 != null)
			mc.field_1724.method_7353(
					class_2561.method_43470(I18n.t("Abgebrochen.")).method_27692(class_124.field_1080), false);
	}

	/**
	 * Coloured text that runs the given command when clicked and shows the hover text in grey.
	 */
	private static class_5250 button(String text, class_124 color, String command, String hover) {
		return class_2561.method_43470(text).method_27694(s -> s.method_10977(color)
				.method_10958(new class_2558.class_10609(command))
				.method_10949(new class_2568.class_10613(class_2561.method_43470(hover).method_27692(class_124.field_1080))));
	}
}
