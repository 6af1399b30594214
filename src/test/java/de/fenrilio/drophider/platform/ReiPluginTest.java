/*
 * Loads the served item DB, ticks until the REI entry registry reports a refilter, then checks
 * that it holds exactly the repo items. After a full reload of the rei_client plugins, the repo
 * group must be found by its id, with every repo item and the shown name.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.itemdb.OpmodRepo;
import de.fenrilio.drophider.opsucht.Menus;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.impl.HostReiRegistries;
import net.fabricmc.loader.api.FabricLoader;

/** J04: the item DB was not there at REI's reload, so the plugin adds the repo items on a later tick and groups them. */
class ReiPluginTest {
	@Test
	void repoItemsReachReiOnATickOnceTheItemDbLoadsThenFormTheGroup() throws Exception {
		Menus.itemDb(); // the served item DB the item-DB tests use, fetched by the mod's own loader
		// Ticks every 20 ms until the first refilter or until 40 seconds pass; on a timeout the
		// loop just ends and the assertion below fails with "late add refiltered".
		for (long end = System.currentTimeMillis() + 40_000; HostReiRegistries.ENTRIES.refilters() == 0
				&& System.currentTimeMillis() < end; Thread.sleep(20)) Host.run("tick");
		int n = OpmodRepo.items().size();
		assertTrue(n > 0 && HostReiRegistries.ENTRIES.refilters() > 0, "late add refiltered");
		// Every repo item is added exactly once, so the entry count equals the repo size.
		assertEquals(n, HostReiRegistries.ENTRIES.entries().size());
		// The group is looked up only after every rei_client entrypoint has been reloaded.
		HostReiRegistries.reload(FabricLoader.getInstance().getEntrypoints("rei_client", REIClientPlugin.class));
		var group = HostReiRegistries.GROUPS.groups().stream()
				.filter(g -> g.id().toString().equals("multimod:opsucht_items")).findFirst().orElseThrow();
		assertEquals(n, group.stacks().size());
		assertEquals("OPSUCHT-Items", group.name().getString());
	}
}
