/*
 * Runs /updatehome through Host and checks that it sends /home update to the server, with a name
 * or without one. It then asks the client dispatcher for completions and answers the pending
 * server request by hand. The merged list must hold Basis, the name remembered from the first
 * command, followed by the server's Farm.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.mixin.SuggestionProviderAccess;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

/** J64: /updatehome [home] → srv:home update, suggestions from the server plus remembered names. */
class UpdateHomeTest {
	@Test
	void sendsHomeUpdateAndMergesServerAndRememberedNames() throws Exception {
		String out = Host.run("/updatehome Basis", "/updatehome");
		assertTrue(out.contains("[to server] /home update Basis\n"), out);
		assertTrue(out.contains("[to server] /home update\n"), out);

		var d = ClientCommandInternals.getActiveDispatcher();
		// Parsing with a null source is enough to start completion. The future is only read after
		// the server answer has been fed in below.
		var future = d.getCompletionSuggestions(d.parse("updatehome ", (FabricClientCommandSource) null));
		var source = Host.get().client.method_1562().method_2875();
		// The pending id is read through SuggestionProviderAccess, so the hand-made answer matches
		// the request the command just sent.
		int id = ((SuggestionProviderAccess) source).multimod$getPendingId();
		StringRange at = StringRange.at(0);
		// Answers that request with the single suggestion Farm, as a server reply would.
		source.method_2931(id, new Suggestions(at, List.of(new Suggestion(at, "Farm"))));
		// Waits at most two seconds, so a merge that never completes fails the test instead of
		// hanging it.
		List<String> got = future.get(2, TimeUnit.SECONDS).getList().stream().map(Suggestion::getText).toList();
		assertEquals(List.of("Basis", "Farm"), got);
		// The server request must have carried the text /home update followed by a space.
		assertTrue(Host.get().client.method_1562().sentPackets.toString().contains("command=/home update "));
	}
}
