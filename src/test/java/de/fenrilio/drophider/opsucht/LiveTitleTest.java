/*
 * Sends titles and subtitles and checks which ones are shown and which go to chat. A title without
 * the word live is shown, and so is a subtitle where "live" appears only inside a longer word. A
 * subtitle with live as a whole word is held back together with the title that follows it, and
 * after a delay the pair is posted as one chat line, title first.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J76: "LIVE" titles/subtitles go to chat (the title/subtitle packet hooks call LiveTitle). */
class LiveTitleTest {
	@Test
	void liveTitleWithSubtitleGoesToChat() throws Exception {
		assertTrue(Host.run("title Willkommen").contains("[title] Willkommen"), "no live word");
		assertTrue(Host.run("subtitle Oliver ist da").contains("[subtitle]"), "'Oliver' is no whole word live");
		String shown = Host.run("subtitle Fenrilio ist jetzt live!", "title Stream");
		assertFalse(shown.contains("[subtitle]") || shown.contains("[title]"), shown);
		// The combined line appears only after this wait and a tick. The title, although sent
		// second, stands in front of the subtitle.
		Thread.sleep(600);
		String out = Host.run("tick");
		assertTrue(out.contains("[chat] [MULTIMOD] ● Stream – Fenrilio ist jetzt live!"), out);
	}
}
