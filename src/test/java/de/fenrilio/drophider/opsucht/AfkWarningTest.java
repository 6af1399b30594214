/*
 * Checks that a received AFK chat line leads, on the next tick, to a title, a subtitle and a
 * note-block sound, and that the tick after that shows no title again. At the end, the private
 * static lastSeen is set to 0 by reflection, so the warning's timer does not carry into other
 * tests.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chat.AfkWarning;

/** J79: while the server says "Du bist AFK…", a red title (and a sound) warns. */
class AfkWarningTest {
	@Test
	void serverAfkLineGivesTitleAndSound() throws Exception {
		assertFalse(Host.run("tick").contains("[title] AFK!"));
		String out = Host.run("recv Du bist AFK und erhältst keine Belohnungen mehr.", "tick");
		assertTrue(out.contains("[title] AFK!"), out);
		assertTrue(out.contains("[subtitle] Du bekommst gerade keine Belohnungen"), out);
		assertTrue(out.contains("[sound] minecraft:block.note_block.pling"), out);
		assertFalse(Host.run("tick").contains("[title]"), "repeats only every 2 s");
		Field f = AfkWarning.class.getDeclaredField("lastSeen");
		f.setAccessible(true);
		f.setLong(null, 0L);
		// One more tick runs with lastSeen at 0 before the test ends.
		Host.run("tick");
	}
}
