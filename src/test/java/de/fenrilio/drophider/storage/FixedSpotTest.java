/*
 * Checks that the fixed-spot button in a chest screen saves that chest's contents, that another
 * chest holding one of the saved items gets marked, and that dragging the unlocked button moves
 * it, saves it and locks it. The four button config fields are read before anything changes. The
 * finally block puts them back and removes the fixed entry and both chests, because that config
 * and the Kisten data are static state that later tests in the same run also read.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.kisten.Kisten;
import net.minecraft.class_2338;
import net.minecraft.class_332;

/** J106: "Fester Platz" in a storage screen makes its contents fixed there; the same item elsewhere is marked; the button is dragged. */
class FixedSpotTest {
	@Test
	void takesTheContentsMarksThemInOtherChestsAndDragsTheButton() {
		class_2338 home = Chests.place(350, 64, 300, "chest"), other = Chests.place(352, 64, 300, "chest");
		// The previous values are kept in locals so the finally block can restore them even if an
		// assertion fails halfway.
		boolean locked = DropHiderConfig.kistenButtonLocked, custom = DropHiderConfig.kistenButtonCustom;
		int dx = DropHiderConfig.kistenButtonDx, dy = DropHiderConfig.kistenButtonDy;
		try {
			DropHiderConfig.kistenButtonLocked = false;
			Chests.open(home, "iron_ingot 3", "gold_ingot 2");
			// an unlocked button takes the press as a grab; a frame with GLFW's button up and no move makes it a click
			Chests.clickText(Host.run("screen"), "Fester Platz");
			Host.run("screen");
			// The action is clicked on the screen that follows, and the message counts two kinds
			// because iron and gold were placed.
			String out = Chests.clickText(Host.run("screen"), "Inhalt übernehmen");
			assertTrue(out.contains("Fester Platz: 2 Sorten gespeichert."), out);
			Host.run("close");
			Chests.open(other, "iron_ingot 1");
			class_332 g = new class_332();
			// Rendering the open screen into a fresh context records its draw calls, so the
			// marking can be counted from the host lines without a window.
			Chests.mc().field_1755.method_47413(g, 0, 0, 0f);
			// Exactly four fill calls in that colour are expected for the iron stack, which the
			// fixed chest also holds.
			assertTrue(g.hostLines().stream().filter(l -> l.startsWith("fill") && l.contains("#FFFF5F57")).count() == 4,
					g.hostLines().toString());
			// grab, move 30,20, next frame (button up): the button stays there, saved and locked
			Matcher m = BUTTON.matcher(Host.run("screen"));
			assertTrue(m.find());
			// x and y are the drawn top-left of the button label, and the click lands 3 pixels
			// inside it.
			int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
			Host.run("click " + (x + 3) + " " + (y + 3));
			// The cursor moves 30 right and 20 down from the grab point, so a label drawn at
			// 100,50 must be drawn at 130,70 on the next screen.
			Chests.mc().field_1729.moveTo(x + 33, y + 23);
			assertTrue(Host.run("screen").contains("Knopf-Position gespeichert und gesperrt"));
			m = BUTTON.matcher(Host.run("screen"));
			assertTrue(m.find() && m.group(1).equals("" + (x + 30)) && m.group(2).equals("" + (y + 20)), m.toString());
			assertTrue(DropHiderConfig.kistenButtonLocked && DropHiderConfig.kistenButtonCustom);
		} finally {
			Host.run("close");
			DropHiderConfig.kistenButtonLocked = locked;
			DropHiderConfig.kistenButtonCustom = custom;
			DropHiderConfig.kistenButtonDx = dx;
			DropHiderConfig.kistenButtonDy = dy;
			Kisten.removeFixed(Chests.DIM, home);
			Chests.remove(home); // closing recorded both chests
			Chests.remove(other);
		}
	}

	/**
	 * Captures the x and y of the "Fester Platz" label from a screen dump line, whatever its
	 * colour.
	 */
	private static final Pattern BUTTON = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"Fester Platz\"");
}
