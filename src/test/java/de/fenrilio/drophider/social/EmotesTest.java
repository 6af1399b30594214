/*
 * Tests emotes: the wheel key opens EmoteWheelScreen, a press over a tile plays that emote and a
 * press while playing stops it, and both are broadcast through the relay. Relay clients act as
 * other players: Bob watches the broadcasts, and in the second test sends plays and stops the
 * client must show. active() snapshots what EmotePlayer is playing.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.emote.Emote;
import de.fenrilio.drophider.emote.EmotePlayer;
import de.fenrilio.drophider.emote.EmoteWheelScreen;

import net.minecraft.class_310;

/** J126: key B opens the emote wheel, releasing B over a tile plays that emote; B while it plays stops it; others in the room see both. */
class EmotesTest {
	@Test
	void wheelPlaysAndKeyStops() throws Exception {
		class_310 mc = Host.get().client;
		// Bob joins the same relay room so the test can read what the client broadcasts.
		Relay bob = new Relay("Bob");
		try {
			Host.run("key key.drophider.emote_wheel");
			assertTrue(mc.field_1755 instanceof EmoteWheelScreen, String.valueOf(mc.field_1755));
			// The pointer moves to the horizontal centre near the top, over the top tile.
			mc.field_1729.moveTo(mc.field_1755.field_22789 / 2, 20);
			assertTrue(Host.run("screen").contains("\"Winken  ·  Grüße & Gesten\""), "the top tile is picked");
			// Pressing B over the tile closes the wheel and plays the tile's emote.
			Host.run("press B");
			assertNull(mc.field_1755);
			assertEquals("wave", active().get(mc.field_1724.method_5667()));
			assertEquals("{\"t\":\"play\",\"u\":\"" + mc.field_1724.method_5667() + "\",\"e\":\"wave\"}", bob.await("play").toString());
			// While an emote plays, the wheel key only stops it and does not reopen the wheel.
			Host.run("key key.drophider.emote_wheel");
			assertFalse(EmotePlayer.playingLocal());
			assertNull(mc.field_1755, "a press while playing only stops");
			assertEquals(mc.field_1724.method_5667().toString(), bob.await("stop").get("u").getAsString());
		} finally {
			bob.close();
		}
	}

	/** Others' emotes from the relay: unknown ids are ignored, a stop ends it, and so does its player leaving the room. */
	@Test
	void remoteEmotes() throws Exception {
		Relay bob = new Relay("Bob");
		UUID other = bob.u;
		// An unknown id must be ignored; the following "dab" then shows it changed nothing else.
		bob.send("{t:play,e:no_such_emote}");
		bob.send("{t:play,e:dab}");
		Relay.until(o -> active().containsKey(other));
		assertEquals(Map.of(other, "dab"), active());
		bob.send("{t:stop}");
		Relay.until(o -> active().isEmpty());
		assertEquals(Map.of(), active());
		bob.send("{t:play,e:wave}");
		Relay.until(o -> active().containsKey(other));
		// Closing Bob's socket makes him leave the room, which must end his emote without a stop
		// message.
		bob.close();
		Relay.until(o -> active().isEmpty());
		assertEquals(Map.of(), active());
	}

	/**
	 * Maps each player's UUID to the id of the Emote held in the first slot of that player's
	 * entry.
	 */
	private static Map<UUID, String> active() {
		Map<UUID, String> out = new HashMap<>();
		EmotePlayer.forEachActive((u, a) -> out.put(u, ((Emote) a[0]).id()));
		return out;
	}
}
