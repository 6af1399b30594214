/*
 * Checks that with muteAnvil on, a server sound under block.anvil is dropped while other sounds
 * still play, and that with the flag off the anvil sound plays again. The flag's previous value is
 * restored in finally.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

/** J75: cfg muteAnvil drops the server's block.anvil.* sounds. */
class AnvilMuteTest {
	@Test
	void onlyAnvilSoundsAreMutedAndOnlyWhenOn() {
		// The host is booted before the config flag is read, so the saved value is the one the
		// host loaded.
		Host.get();
		boolean was = DropHiderConfig.muteAnvil;
		try {
			DropHiderConfig.muteAnvil = true;
			String out = Host.run("sound block.anvil.land", "sound block.note_block.pling");
			// The pling in the same run proves that only anvil sounds are dropped.
			assertTrue(!out.contains("[sound] minecraft:block.anvil.land") && out.contains("[sound] minecraft:block.note_block.pling"), out);
			DropHiderConfig.muteAnvil = false;
			assertTrue(Host.run("sound block.anvil.land").contains("[sound] minecraft:block.anvil.land"));
		} finally {
			DropHiderConfig.muteAnvil = was;
		}
	}
}
