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
import de.fenrilio.drophider.emote.Emotes;

import net.minecraft.class_310;

/** J126: key B opens the emote wheel, releasing B over a tile plays that emote; B while it plays stops it. */
class EmotesTest {
	@Test
	void wheelPlaysAndKeyStops() {
		class_310 mc = Host.get().client;
		Host.run("key key.drophider.emote_wheel");
		assertTrue(mc.field_1755 instanceof EmoteWheelScreen, String.valueOf(mc.field_1755));
		mc.field_1729.moveTo(mc.field_1755.field_22789 / 2, 20);
		assertTrue(Host.run("screen").contains("\"Winken  ·  Grüße & Gesten\""), "the top tile is picked");
		Host.run("press B");
		assertNull(mc.field_1755);
		assertEquals("wave", active().get(mc.field_1724.method_5667()));
		Host.run("key key.drophider.emote_wheel");
		assertFalse(EmotePlayer.playingLocal());
		assertNull(mc.field_1755, "a press while playing only stops");
	}

	/** Others' emotes from the relay: unknown ids are ignored, an echoed stop does not cut the own emote, leaving the room drops the others. */
	@Test
	void remoteEmotes() {
		class_310 mc = Host.get().client;
		UUID me = mc.field_1724.method_5667(), other = UUID.randomUUID();
		EmotePlayer.playLocal(Emotes.get("wave"));
		EmotePlayer.remotePlay(other, "no_such_emote");
		assertNull(active().get(other));
		EmotePlayer.remotePlay(other, "dab");
		EmotePlayer.remoteStop(me);
		assertEquals(Map.of(me, "wave", other, "dab"), active());
		EmotePlayer.clearRemote();
		assertEquals(Map.of(me, "wave"), active());
		EmotePlayer.stopLocal();
	}

	private static Map<UUID, String> active() {
		Map<UUID, String> out = new HashMap<>();
		EmotePlayer.forEachActive((u, a) -> out.put(u, ((Emote) a[0]).id()));
		return out;
	}
}
