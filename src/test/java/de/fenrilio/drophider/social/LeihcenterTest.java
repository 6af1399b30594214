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

/** J130: /leihcenter shows the role; the role list and role changes are the admin account's only; a role from the relay opens the Leihcenter tabs and its chat. */
class LeihcenterTest {
	@Test
	void adminOnlyCommandsAndRoleFromRelay() {
		String out = Host.run("/leihcenter", "/leihcenter liste", "/leihcenter Bob kunde");
		assertTrue(out.contains("[chat] Leihcenter » Rolle: – · /leihcenter <Spieler>"), out);
		assertEquals(2, out.split("Leihcenter » Keine Berechtigung\\.", -1).length - 1, out);
		try {
			Leihcenter.onRelay(Relay.json("{t:lcr,r:owner}"));
			assertEquals("owner", DropHiderConfig.lcRole);
			Leihcenter.onRelay(Relay.json("{t:lch,l:[{n:Anna,m:'Hallo zusammen',at:0}]}"));
			Host.get().client.method_1507(DropHiderTabScreen.create(Category.LC_CHAT, null, null));
			out = Host.run("screen");
			assertTrue(out.contains("Anna » Hallo zusammen\"") && out.contains("\"Rolle: Owner\""), out);
			out = Relay.receive(() -> Leihcenter.onRelay(Relay.json("{t:lcok,ok:false,n:Bob,r:kunde,m:forbidden}")));
			assertTrue(out.contains("[chat] Leihcenter » Nicht geklappt (keine Berechtigung)."), out);
		} finally {
			Host.get().client.method_1507(null);
			Leihcenter.onRelay(Relay.json("{t:lcr}"));
		}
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
			assertEquals("MultimodMenuScreen", DropHiderTabScreen.openLast(null).getClass().getSimpleName());
		} finally {
			DropHiderConfig.lcRole = "";
			DropHiderConfig.lastTab = last;
		}
	}
}
