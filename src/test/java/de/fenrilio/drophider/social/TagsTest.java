/*
 * Drives the tag tab end to end through the test host. The own tag is typed, published, and then
 * checked in the config, at a Relay peer and in Tags' status, and it is drawn above the own head
 * in third person. A peer's tag arriving over the relay is drawn above that player and is removed
 * again when the peer sends an empty one. The finally block restores the camera, removes the own
 * tag and clears the animation, and the assertions after it depend on that removal. The helpers
 * find widgets by their exact label and click their centre.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen;
import de.fenrilio.drophider.look.Ui;
import de.fenrilio.drophider.tags.TagAnim;
import de.fenrilio.drophider.tags.Tags;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_5498;

/** J127: the own tag is written and published in TagTab, shown above the own head and to the room; others' tags come from the relay, animated. */
class TagsTest {
	@Test
	void publishOwnTagAndShowOthers() throws Exception {
		class_310 mc = Host.get().client;
		UUID me = mc.field_1724.method_5667();
		Relay bob = new Relay("Bob", Relay.offline("Bob"));
		UUID other = bob.u;
		mc.method_1507(DropHiderTabScreen.create(DropHiderTabScreen.Category.TAG, null, null));
		try {
			class_339 field = widget("Tag-Text");
			// The click lands 2 px inside the field's top-left corner to focus it before typing.
			Host.run("click " + (field.method_46426() + 2) + " " + (field.method_46427() + 2), "type &bHeld");
			click("Veröffentlichen");
			assertEquals("&bHeld", DropHiderConfig.tagText);
			// The peer receives the published text under key g, unchanged from what the config
			// stores.
			assertEquals("&bHeld", bob.await("tag").get("g").getAsString());
			// The status is filled in later, so the test waits until it is non-empty before
			// comparing it.
			Relay.until(o -> !Tags.ownStatus().isEmpty());
			assertEquals("✔ Tag aktiv – geprüft und verteilt", Tags.ownStatus());
			click("Aus"); // effect: Aus -> Regenbogen
			assertEquals("rainbow", DropHiderConfig.tagAnim);
			String out = Host.run("screen");
			// The preview prints one quoted glyph per line, so the animated tag appears as H, e,
			// l, d without the colour code.
			assertTrue(out.matches("(?s).*\"H\"\n[^\n]*\"e\"\n[^\n]*\"l\"\n[^\n]*\"d\"\n.*"), "preview glyph by glyph: " + out);
			// what TagNameMixin draws above the own head (F5)
			mc.field_1690.method_31043(class_5498.field_26665);
			// The label above the own head shows the text with its code stripped, 10 px above the
			// name line.
			out = Host.run("frame");
			assertTrue(out.contains("[label] \"Held\" dy=-10"), out);
			// The perspective is restored at once, so that later frames are drawn from the usual
			// view.
			mc.field_1690.method_31043(class_5498.field_26664);
			TagAnim.Shown own = Tags.shownOf(me);
			assertNotEquals(TagAnim.frame(own, 0).method_10855().get(0).method_10866().method_10973(),
					TagAnim.frame(own, 0).method_10855().get(1).method_10866().method_10973(), "rainbow colours each glyph");

			// The peer's gradient tag carries the icon discord, and the expected label has a
			// leading glyph before "Abc" and sits 10 px above the name label at dy=0.
			bob.send("{t:tag,g:'<gradient:#ff0000:#0000ff>Abc</gradient>',i:discord}");
			Relay.until(o -> Tags.shownOf(other) != null);
			out = Host.run("player Bob 2 64 0", "frame");
			assertTrue(out.contains("[label] \"\uE001 Abc\" dy=-10\n[label] \"\ue100 Bob\" dy=0"), "above Bob's name: " + out);
			// A tag made only of codes counts as empty, so the shown tag for the peer disappears.
			bob.send("{t:tag,g:'&a&l'}");
			Relay.until(o -> Tags.shownOf(other) == null);
			assertFalse(Host.run("frame").contains("Abc"), "an empty tag removes it");
		} finally {
			mc.field_1690.method_31043(class_5498.field_26664);
			Ui.clearOtherPlayers();
			// The checks after the finally block depend on this click, expecting an empty tagText,
			// no shown own tag, and an untag message carrying the own UUID under key u.
			click("Entfernen");
			DropHiderConfig.tagAnim = "";
			mc.method_1507(null);
		}
		assertEquals("", DropHiderConfig.tagText);
		assertNull(Tags.shownOf(me));
		assertEquals(me.toString(), bob.await("untag").get("u").getAsString());
		bob.close();
	}

	private static class_339 widget(String label) {
		for (class_364 e : Host.get().client.field_1755.method_25396())
			if (e instanceof class_339 w && w.method_25369().getString().equals(label)) return w;
		// The test fails here rather than returning null when no widget's label matches exactly.
		throw new AssertionError("no widget " + label);
	}

	private static void click(String label) {
		class_339 w = widget(label);
		// The click goes to the widget's centre, at x plus half its width and y plus half its
		// height.
		Host.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_25364() / 2));
	}
}
