package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chat.LiveTitle;
import net.minecraft.class_2561;

/** J76: "LIVE" titles/subtitles go to chat (the title/subtitle packet hooks call LiveTitle). */
class LiveTitleTest {
	@Test
	void liveTitleWithSubtitleGoesToChat() throws Exception {
		Host.get();
		assertFalse(LiveTitle.onTitle(class_2561.method_43470("Willkommen")), "no live word");
		assertFalse(LiveTitle.hideSubtitle(class_2561.method_43470("Oliver ist da")), "'Oliver' is no whole word live");
		class_2561 sub = class_2561.method_43470("Fenrilio ist jetzt live!");
		LiveTitle.onSubtitle(sub);
		assertTrue(LiveTitle.hideSubtitle(sub));
		assertTrue(LiveTitle.onTitle(class_2561.method_43470("Stream")));
		Thread.sleep(600);
		String out = Host.run("tick");
		assertTrue(out.contains("[chat] [MULTIMOD] ● Stream – Fenrilio ist jetzt live!"), out);
	}
}
