/*
 * Tests the Leihcenter role: /leihcenter shows it, the admin-only commands are refused otherwise,
 * and a role set by a Relay with Leihcenter.ADMIN's id opens the tabs and owner chat until it is
 * cleared. Leihcenter.canSee also decides which tab DropHiderTabScreen.openLast may reopen.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.leihcenter.Leihcenter;

/** J130: /leihcenter shows the role; the role list and role changes are the admin account's only; a role the admin gives through the relay opens the Leihcenter tabs and its chat, which the relay keeps to owners. */
class LeihcenterTest {
	@Test
	void adminOnlyCommandsAndRoleFromRelay() throws Exception {
		String out = Host.run("/leihcenter", "/leihcenter liste", "/leihcenter Bob kunde");
		assertTrue(out.contains("[chat] Leihcenter » Rolle: – · /leihcenter <Spieler>"), out);
		// Splitting with limit -1 keeps trailing parts, so pieces minus one counts the refusals:
		// one each for the list and the role change.
		assertEquals(2, out.split("Leihcenter » Keine Berechtigung\\.", -1).length - 1, out);
		// The second argument gives this relay client the admin account's UUID.
		Relay admin = new Relay("Chef", Leihcenter.ADMIN);
		try {
			admin.send("{t:lcm,m:'Hallo zusammen'}");
			admin.send("{t:lcset,n:Tester,r:owner}");
			// The role arrives over the relay, so ticks run until it is written to the config.
			Relay.until(o -> "owner".equals(DropHiderConfig.lcRole));
			// Opens the owner chat tab directly to type into it.
			Host.get().client.method_1507(DropHiderTabScreen.create(Category.LC_CHAT, null, null));
			Host.run("type Guten Tag", "press ENTER");
			out = Relay.until(o -> o.contains("Tester » Guten Tag\""), "tick", "screen");
			// Both messages and the role label must show in the chat tab.
			assertTrue(out.contains("Chef » Hallo zusammen\"") && out.contains("Tester » Guten Tag\"") && out.contains("\"Rolle: Owner\""), out);
			admin.send("{t:lcset,n:Tester,r:''}");
			Relay.until(o -> DropHiderConfig.lcRole.isEmpty());
			Host.run("type Noch da?", "press ENTER");
			// Without a role the relay refuses the message and the client reports the failure in
			// chat.
			out = Relay.until(o -> o.contains("Nicht geklappt"));
			assertTrue(out.contains("[chat] Leihcenter » Nicht geklappt (keine Berechtigung)."), out);
		} finally {
			Host.get().client.method_1507(null);
			admin.close();
			DropHiderConfig.lcRole = "";
		}
		// No role means the Leihcenter is hidden.
		assertFalse(Leihcenter.visible());
	}

	/** What each role sees: Aufsicht lends and sees the stock but not the owner chat, which also does not reopen. */
	@Test
	void rolesSeeTheirTabs() {
		Host.get();
		DropHiderConfig.lcRole = "aufsicht";
		String last = DropHiderConfig.lastTab;
		try {
			assertTrue(Leihcenter.canSee(Category.LC_LEND) && Leihcenter.canSee(Category.LC_STOCK));
			assertFalse(Leihcenter.canSee(Category.LC_CHAT));
			DropHiderConfig.lastTab = "LC_CHAT";
			// LC_CHAT is not visible to Aufsicht, so reopening the last tab falls back to the main
			// menu screen.
			assertEquals("MultimodMenuScreen", DropHiderTabScreen.openLast(null).getClass().getSimpleName());
		} finally {
			DropHiderConfig.lcRole = "";
			DropHiderConfig.lastTab = last;
		}
	}
}
