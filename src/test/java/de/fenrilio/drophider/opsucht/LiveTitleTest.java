package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_2561;
import net.minecraft.class_5903;
import net.minecraft.class_5904;

/** J76: "LIVE" titles/subtitles go to chat (the title/subtitle packet hooks call LiveTitle). */
class LiveTitleTest {
	@Test
	void liveTitleWithSubtitleGoesToChat() throws Exception {
		var net = Host.get().client.method_1562();
		assertTrue(Host.printed(() -> net.method_34083(new class_5904(class_2561.method_43470("Willkommen")))).contains("[title] Willkommen"), "no live word");
		assertTrue(Host.printed(() -> net.method_34082(new class_5903(class_2561.method_43470("Oliver ist da")))).contains("[subtitle]"),
				"'Oliver' is no whole word live");
		String shown = Host.printed(() -> {
			net.method_34082(new class_5903(class_2561.method_43470("Fenrilio ist jetzt live!")));
			net.method_34083(new class_5904(class_2561.method_43470("Stream")));
		});
		assertFalse(shown.contains("[subtitle]") || shown.contains("[title]"), shown);
		Thread.sleep(600);
		String out = Host.run("tick");
		assertTrue(out.contains("[chat] [MULTIMOD] ● Stream – Fenrilio ist jetzt live!"), out);
	}
}
