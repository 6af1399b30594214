/*
 * Exercises tag text handling in one test. TagFormat.valid enforces limits on length and content,
 * and TagFormat.parse carries a bold code through a gradient. TagAnim then colours and lifts the
 * glyphs of a tag that Tags.shown builds, one entry per glyph.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.tags.TagAnim;
import de.fenrilio.drophider.tags.TagFormat;
import de.fenrilio.drophider.tags.Tags;

import net.minecraft.class_2583;

/** J127 rules: tag limits, gradients keep style codes, picture glyphs are never recoloured, only the wave lifts glyphs. */
class TagFormatTest {
	@Test
	void limitsGradientsPicturesAndWave() {
		// Host.get() brings up the test host before any tag code runs.
		Host.get();
		assertFalse(TagFormat.valid("&a&l"), "only codes");
		// Thirty-two visible characters pass even after a two-character colour code, while
		// thirty-three plain ones fail, so codes are not counted toward the limit.
		assertTrue(TagFormat.valid("&b" + "x".repeat(32)));
		assertFalse(TagFormat.valid("x".repeat(33)));

		List<String> parts = new ArrayList<>();
		TagFormat.parse("<gradient:#ff0000:#0000ff>&lAb</gradient>").method_27658((style, s) -> {
			// Each non-empty run is recorded as text, hex colour and a bold flag. The expected
			// result is "A" in ff0000 and "b" in ff, because toHexString drops the leading zeros
			// of blue, and both runs keep the bold code.
			if (!s.isEmpty()) parts.add(s + Integer.toHexString(style.method_10973().method_27716()) + (style.method_10984() ? "+bold" : ""));
			return Optional.empty();
		}, class_2583.field_24360);
		assertEquals(List.of("Aff0000+bold", "bff+bold"), parts);

		TagAnim.Shown fire = Tags.shown("A\uD83D\uDD25", "", "rainbow", 1);
		int[] colors = TagAnim.colors(fire, 0);
		assertTrue(colors[0] >= 0);
		// The tag "A" plus the emoji yields two entries, with the emoji at index 1 left at -1
		// while the letter gets a real colour.
		assertEquals(-1, colors[1], "the emoji stays white");
		// The rainbow effect gives an all-zero wave at 500 for both glyphs, whereas the wave
		// effect lifts the first glyph.
		assertArrayEquals(new int[2], TagAnim.wave(fire, 500));
		assertTrue(TagAnim.wave(Tags.shown("Abc", "", "wave", 1), 500)[0] != 0);
	}
}
