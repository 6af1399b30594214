/*
 * Checks that /add, /trust, /remove and /deny forward to the plot command /p with their arguments
 * unchanged. Player name completion draws on the tab list. Two entries are added to the network
 * handler for the completion check and removed in finally.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;

import de.fenrilio.drophider.Host;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

/** J80: /add /trust /remove /deny [args] → srv:p …, names suggested from the tab list. */
class PlotAliasTest {
	@Test
	void shortCommandsGoToPlotCommandsWithTabListNames() throws Exception {
		String out = Host.run("/add Alex", "/trust Alex 2", "/remove Alex", "/deny");
		assertTrue(out.contains("[to server] /p add Alex"), out);
		assertTrue(out.contains("[to server] /p trust Alex 2"), out);
		assertTrue(out.contains("[to server] /p remove Alex"), out);
		// The newline after "deny" shows /deny alone is forwarded with no trailing argument.
		assertTrue(out.contains("[to server] /p deny\n"), out);

		var handler = Host.get().client.method_1562();
		UUID a = UUID.randomUUID(), b = UUID.randomUUID();
		// Tab-list entries are added straight to the handler; finally removes both by id.
		handler.addPlayerListEntry(new GameProfile(a, "Alexa"), null, 0);
		handler.addPlayerListEntry(new GameProfile(b, "Bob"), null, 0);
		try {
			var d = ClientCommandInternals.getActiveDispatcher();
			var s = d.getCompletionSuggestions(d.parse("add al", (FabricClientCommandSource) null)).get();
			// "al" matches Alexa by prefix regardless of case, and Bob is left out.
			assertEquals("[Alexa]", s.getList().stream().map(Suggestion::getText).toList().toString());
		} finally {
			handler.removePlayerListEntry(a);
			handler.removePlayerListEntry(b);
		}
	}
}
