/*
 * Runs settings-window steps through Host's text commands, so clicks and keys take the same path
 * as the host's own input. Widgets are looked up among the current screen's children by their
 * label text, and clicks go to screen coordinates taken from the widget or from Host's "screen"
 * printout. Most helpers return that printout for the caller's assertions. Every helper reaches
 * the client through mc().
 */
package de.fenrilio.drophider.platform;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;

/** Settings-window steps shared by the platform tests: open a tab, find a widget by its label, click it. */
final class Ui {
	private Ui() {
	}

	static class_310 mc() {
		// Called before class_310.method_1551() so the host is obtained first; its return value is
		// not needed.
		Host.get();
		return class_310.method_1551();
	}

	/** Opens a tab as the sidebar does (DropHiderTabScreen.create) and renders it once; returns the printout. */
	static String open(DropHiderTabScreen.Category c) {
		mc().method_1507(DropHiderTabScreen.create(c, null, null));
		return Host.run("screen");
	}

	static class_437 screen() {
		return mc().field_1755;
	}

	/** The visible widget whose label (trimmed) equals or starts with {@code label}. */
	static class_339 widget(String label) {
		for (class_364 e : screen().method_25396())
			if (e instanceof class_339 w && w.field_22764 && w.method_25369().getString().trim().startsWith(label)) return w;
		throw new AssertionError("no widget \"" + label + "\" on " + screen());
	}

	/** Clicks the middle of the widget through the host's mouse; returns what was printed. */
	static String click(String label) {
		class_339 w = widget(label);
		// The click goes to the left edge plus half the width and the top plus half the height,
		// using integer division; a widget at x=100 with width 61 is clicked at x=130.
		return Host.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_25364() / 2));
	}

	/** Renders the screen and clicks the first drawn text that equals {@code text} (e.g. a sidebar row). */
	static String clickText(String text) {
		// Matches printout lines of the form text (x,y) #token "label"; Pattern.quote keeps
		// characters such as "?" or "." in the text literal.
		Matcher m = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"" + Pattern.quote(text) + "\"").matcher(Host.run("screen"));
		if (!m.find()) throw new AssertionError("no text \"" + text + "\" on " + screen());
		// The offset of +2/+3 puts the click inside the drawn text instead of on its top-left
		// corner.
		return Host.run("click " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 3));
	}

	/** Scrolls the screen from the top down, a wheel step at a time, until a widget labelled {@code label…} shows. */
	static class_339 scrollTo(String label) {
		// One step of +100 first scrolls back to the top, so every search starts from the same
		// place.
		Host.run("scroll 500 300 100");
		// At most 60 single steps downward. Unlike widget(), this loop checks only that a child
		// with the label exists, not that it is visible.
		for (int i = 0; i < 60; i++) {
			for (class_364 e : screen().method_25396())
				if (e instanceof class_339 w && w.method_25369().getString().startsWith(label)) return w;
			Host.run("scroll 500 300 -1");
		}
		throw new AssertionError("no widget \"" + label + "\" on " + screen());
	}

	/** Fires the join event again, as the host does when the player joins; returns what was printed meanwhile. */
	static String join() {
		class_310 mc = mc();
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Every byte goes to both the old stream and the buffer, so the output still shows while
		// it is captured.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				old.write(b);
				buf.write(b);
			}
		}, true, StandardCharsets.UTF_8));
		try {
			ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.method_1562(), new PacketSender() {}, mc);
		} finally {
			// Restored in finally, so a listener that throws does not leave System.out redirected.
			System.setOut(old);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	/** Clicks into the screen's text field labelled {@code label}, clears it and types; returns the render after. */
	static String type(String label, String text) {
		for (class_364 e : screen().method_25396())
			if (e instanceof class_342 f && f.method_25369().getString().equals(label)) {
				// Clicks 4 px inside the field's corner to focus it, then selects all and deletes,
				// so the typed text replaces the old one.
				Host.run("click " + (f.method_46426() + 4) + " " + (f.method_46427() + 4), "press CTRL+A", "press BACKSPACE");
				return Host.run("type " + text, "screen");
			}
		throw new AssertionError("no text field \"" + label + "\" on " + screen());
	}
}
