package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.ahprice.AhSearch;

import net.minecraft.class_1661;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_471;

/** J54: /multimod ahsuche opens /ah, clicks the search, types the name into the anvil and tries a shorter part after "Ungültige Suche". */
class AhSearchTest {
	@Test
	void searchTypesTheNameAndFallsBackToItsLongestWord() throws Exception {
		assertTrue(Host.run("/multimod ahsuche §aDiamant-Schwert!").contains("[to server] /ah"));
		try {
			class_1799 e = class_1799.field_8037;
			Feed.open("Auktionshaus", 6, e, e, e, e, new class_1799(class_1802.field_27070));
			assertTrue(Host.run("tick 4").contains("[click] slot=4 button=0 action=PICKUP"));
			class_1661 inv = Feed.mc().field_1724.method_31548();
			class_1706 anvil = new class_1706(8, inv);
			anvil.method_7611(0).method_7673(Feed.named(new class_1799(class_1802.field_8407), "Suche"));
			Feed.mc().method_1507(new class_471(anvil, inv, class_2561.method_43470("Auktionshaus")));
			assertTrue(Host.run("tick 5").contains("[packet] RenameItem name=Diamant Schwert"));
			anvil.method_7611(2).method_7673(Feed.named(new class_1799(class_1802.field_8407), "Diamant Schwert"));
			assertTrue(Host.run("tick 3").contains("[click] slot=2 button=0 action=PICKUP"));
			// the auction house rejects the search: the next, shorter candidate is typed
			anvil.method_7611(0).method_7673(Feed.named(new class_1799(class_1802.field_8407), "§cUngültige Suche"));
			assertTrue(Host.run("tick 6").contains("[packet] RenameItem name=Diamant"));
		} finally {
			Feed.set(AhSearch.class, "queries", null);
			Feed.close();
		}
	}

	@Test
	void candidatesAreTheCleanNameThenItsLongestWords() throws Exception {
		Host.get();
		assertEquals(List.of("Größtes Schwert", "Größtes", "Schwert"), Feed.call(AhSearch.class, "candidates", "§6Größtes Schwert"));
		assertEquals(List.of("Ein sehr langer Name fuer ein", "langer"), Feed.call(AhSearch.class, "candidates", "Ein sehr langer Name fuer ein Item"));
		assertEquals(List.of("Öl"), Feed.call(AhSearch.class, "candidates", "Öl"));
		assertFalse(Host.run("/multimod ahsuche !!").contains("[to server]"));
	}
}
