package de.fenrilio.drophider.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

import net.minecraft.class_2561;

/**
 * J123: Litematica's EasyPlace failure in the action bar (handed over by GuiMixin) leads to a market search for the
 * missing block. Litematica is absent here, so there is no schematic: the message is taken without error and nothing
 * is searched.
 */
class EasyPlaceTest {
	@Test
	void easyPlaceFailureWithoutSchematicSearchesNothing() {
		Host.get().client.field_1705.method_1758(class_2561.method_43471("litematica.message.easy_place_fail"), false);
		String out = Host.run("actionbar Action prevented by the Easy Place mode", "tick");
		assertFalse(out.contains("[to server]") || out.contains("Exception") || out.contains("fehlt"), out);
	}
}
