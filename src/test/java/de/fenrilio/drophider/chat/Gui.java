/*
 * Helpers the chat tests call around the shared Host. show and open put a screen on the client and
 * return the host's printout. widget and click find a widget by its label and press it, and at
 * reads click coordinates out of a printout. close clears the screen, and flushDb blocks until the
 * database has worked off its queue. All of them reach the client through Host.get().
 */
package de.fenrilio.drophider.chat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen;
import de.fenrilio.drophider.storage.Database;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

/** Test help for the chat tests: open a tab as the sidebar does, click a widget by its label, wait for the DB. */
final class Gui {
	private Gui() {
	}

	static class_310 mc() {
		return Host.get().client;
	}

	/** Shows {@code screen} and renders it once; returns the printout. */
	static String show(class_437 screen) {
		mc().method_1507(screen);
		return Host.run("screen");
	}

	static String open(DropHiderTabScreen.Category c) {
		Host.get();
		return show(DropHiderTabScreen.create(c, null, null));
	}

	/** The visible widget labelled {@code label} (else the first whose label starts with it). */
	static class_339 widget(String label) {
		// An exact label wins even if a prefix match came first; only the first prefix match is
		// kept as the fallback.
		class_339 prefix = null;
		for (class_364 e : mc().field_1755.method_25396()) {
			// Children that are not widgets, or are not visible, are skipped.
			if (!(e instanceof class_339 w) || !w.field_22764) continue;
			// Labels are compared trimmed, so padding spaces around a label do not matter.
			String l = w.method_25369().getString().trim();
			if (l.equals(label)) return w;
			if (prefix == null && l.startsWith(label)) prefix = w;
		}
		if (prefix == null) throw new AssertionError("no widget \"" + label + "\" on " + mc().field_1755);
		return prefix;
	}

	static String click(String label) {
		class_339 w = widget(label);
		// Builds the host's "click x y" command from the widget's bounds, halving with integer
		// division, so both numbers are whole.
		return Host.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_25364() / 2));
	}

	/** "x y" of the first drawn text in a printout that contains {@code text}, for a click on it. */
	static String at(String printout, String text) {
		// Only lines with a quote are text draws, and only the part from the first quote on is
		// searched. The regex keeps the two numbers in parentheses after the leading word, e.g. '
		// text (12,-3) "Hallo"' gives "12 -3".
		for (String l : printout.split("\n"))
			if (l.contains("\"") && l.substring(l.indexOf('"')).contains(text))
				return l.replaceFirst("^\\s*\\w+ \\((-?\\d+),(-?\\d+)\\).*", "$1 $2");
		throw new AssertionError("\"" + text + "\" not drawn:\n" + printout);
	}

	static void close() {
		// If a screen is open, its own method runs first, before the client's screen is set to
		// null.
		if (mc().field_1755 != null) mc().field_1755.method_25419();
		mc().method_1507(null);
	}

	/** Waits until the database has run every write queued so far. */
	static void flushDb() throws Exception {
		Host.get();
		CompletableFuture<Void> done = new CompletableFuture<>();
		Database.execute(c -> done.complete(null));
		// The wait is capped at ten seconds; past that get throws a TimeoutException and the
		// calling test fails.
		done.get(10, TimeUnit.SECONDS);
	}
}
