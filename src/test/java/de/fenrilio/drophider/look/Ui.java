/*
 * Test steps shared by the look tests, all driven through the host's text commands. Every helper
 * goes through mc(), which boots the host before touching the client. open puts a screen on the
 * client. click and toggle find a label, either in the printed "screen" output or among the
 * current screen's widgets, and send "click x y". otherPlayer and clearOtherPlayers add remote
 * players and take them out of both the world and the tab list.
 */
package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.fenrilio.drophider.Host;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_742;

/** Test steps shared by the look and effects tests: open a screen, click a drawn label, see what a game method prints or draws. */
public final class Ui {
	private Ui() {
	}

	public static class_310 mc() {
		// Host.get() is called only so the client exists before method_1551 returns it.
		Host.get();
		return class_310.method_1551();
	}

	/** Boots the host first: a screen takes the client when it is made. */
	public static void open(java.util.function.Supplier<class_437> screen) {
		mc().method_1507(screen.get());
	}

	/** Clicks the lowest text on the current screen that contains {@code label}; returns the screen as printed before. */
	public static String click(String label) {
		String screen = Host.run("screen");
		// Matches printed lines of the form text (x,y) #colour "...label". Pattern.quote makes the
		// label's characters literal.
		Matcher m = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"[^\"]*" + Pattern.quote(label)).matcher(screen);
		String at = null;
		while (m.find()) at = (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2);
		assertTrue(at != null, "no \"" + label + "\" in\n" + screen);
		Host.run("click " + at);
		return screen;
	}

	/** Another player in the client world, made by the {@code player} verb as the server would announce one. */
	public static class_742 otherPlayer(String name) {
		Host.run("player " + name + " 0 0 0");
		// reduce keeps the last player with that name, so a repeated name returns the newest one.
		return mc().field_1687.method_18456().stream().filter(p -> p.method_7334().name().equals(name)).reduce((a, b) -> b).orElseThrow();
	}

	/** Takes the players made by {@link #otherPlayer} or the {@code player} verb out of the world and the tab list again. */
	public static void clearOtherPlayers() {
		// The list is copied first because removeEntity changes the player list while it is being
		// looped over.
		for (class_742 p : java.util.List.copyOf(mc().field_1687.method_18456())) {
			if (p == mc().field_1724) continue;
			mc().field_1687.removeEntity(p.method_5628());
			mc().method_1562().removePlayerListEntry(p.method_5667());
		}
	}

	/** Clicks the centre of the current screen's first widget whose message starts with {@code label} (switches draw no text); returns what the click printed. */
	public static String toggle(String label) {
		for (var c : mc().field_1755.method_25396()) {
			if (c instanceof class_339 w && w.method_25369().getString().startsWith(label)) {
				// The centre uses integer division: a widget at x 10 with width 150 is clicked at
				// x 85.
				return Host.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_25364() / 2));
			}
		}
		throw new AssertionError("no widget \"" + label + "\" on " + mc().field_1755);
	}
}
