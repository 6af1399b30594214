/*
 * Opens the inventory screen and finds the first command button by the chest item it draws. It
 * then checks that a click sends /bank, that dragging an unlocked button moves it instead of
 * firing, and that once locked the same drag fires and leaves it in place. The button's x and lock
 * are reset and saved afterwards, since InvButtons keeps them for later tests.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.buttons.InvButtons;
import net.minecraft.class_11910;
import net.minecraft.class_490;

/** J114: the inventory shows the command buttons; a click on "Bank" sends /bank. */
class InvButtonsTest {
	@Test
	void bankButtonSendsTheCommand() {
		var mc = Chests.mc();
		try {
			mc.method_1507(new class_490(mc.field_1724));
			String out = Host.run("screen");
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 1 minecraft:chest").matcher(out);
			assertTrue(m.find(), out);
			// Adding 4 to the drawn item's corner puts the click inside the icon.
			out = Host.run("click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4));
			assertTrue(out.contains("[to server] /bank"), out);
		} finally {
			Host.run("close");
		}
	}

	@Test
	void dragMovesAnUnlockedButtonAndULocksIt() {
		var mc = Chests.mc();
		InvButtons.Button bank = InvButtons.all().get(0);
		try {
			mc.method_1507(new class_490(mc.field_1724));
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 1 minecraft:chest").matcher(Host.run("screen"));
			assertTrue(m.find());
			int x = Integer.parseInt(m.group(1)) + 4, y = Integer.parseInt(m.group(2)) + 4;
			// The default x of 8 moved by -40 gives -32. That is why finally restores 8.
			assertFalse(drag(x, y, -40).contains("/bank"));
			assertEquals(-32, bank.x);
			// U acts on the button under the cursor, so the cursor has to follow the moved button
			// first.
			mc.field_1729.moveTo(x - 40, y);
			assertTrue(Host.run("press U").contains("Knopf gesperrt"));
			// A locked button treats the same press and release as a click and does not move, so
			// it stays at -32.
			assertTrue(drag(x - 40, y, -40).contains("[to server] /bank"));
			assertEquals(-32, bank.x);
		} finally {
			Host.run("close");
			bank.x = 8;
			bank.lock = null;
			InvButtons.save();
		}
	}

	/** Presses the left button at (x, y), moves dx sideways and lets go. */
	private static String drag(int x, int y, int dx) {
		var mouse = Chests.mc().field_1729;
		return Host.printed(() -> {
			mouse.moveTo(x, y);
			// The last argument 1 presses and 0 releases. The move in between makes the release
			// happen dx pixels away from the press.
			mouse.method_1601(0L, new class_11910(0, 0), 1);
			mouse.moveTo(x + dx, y);
			mouse.method_1601(0L, new class_11910(0, 0), 0);
		});
	}
}
