/*
 * Checks the mod's UI language setting and its translations. The first test steps the language
 * button from Automatisch through Deutsch to English and back to auto. The second sets the game
 * language to en_us and then de_de and opens every visible category. It collects into one report
 * any drawn text that looks like a raw key, any English category missing its description, and any
 * English widget label that en.json translates to something else; the report must be empty.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.buttons.InvButtons;
import de.fenrilio.drophider.gui.DropHiderTabScreen;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.leihcenter.Leihcenter;
import net.minecraft.class_2561;
import net.minecraft.class_339;

/** J09: UI language Auto/DE/EN; issue 8: every tab in English shows English text, and no tab shows a raw key. */
class LanguageTest {
	/**
	 * Matches a raw key such as gui.multimod.cat.overview: a lowercase word, then drophider or
	 * multimod, then more segments.
	 */
	private static final Pattern RAW_KEY = Pattern.compile("\\b[a-z_]+\\.(drophider|multimod)\\.[a-z0-9_.]+");
	/**
	 * Captures the quoted text of one drawn text line in a screen dump; the greedy group ends at
	 * the line's last quote.
	 */
	private static final Pattern TEXT = Pattern.compile("text \\(\\d+,\\d+\\) #\\w+ \"(.*)\"");

	@Test
	void languageButtonCyclesAutoGermanEnglish() {
		Ui.open(Category.OVERVIEW);
		Ui.scrollTo("Sprache");
		Ui.click("Sprache: Automatisch (Spiel)");
		// Each click moves to the next language, so two clicks from Automatisch reach English,
		// stored as en.
		Ui.click("Sprache: Deutsch");
		assertEquals("en", DropHiderConfig.language);
		// Scrolls to check that a setting further down now has an English label too.
		assertTrue(Host.run("scroll 500 300 100", "screen").contains("\"Update notice in chat\""));
		// the game's German translation of the mod's own key, overridden (ClientLanguageMixin)
		assertEquals("Overview", class_2561.method_43471("gui.multimod.cat.overview").getString());
		Ui.scrollTo("Language");
		Ui.click("Language: English");
		// A third click wraps back to auto.
		assertEquals("auto", DropHiderConfig.language);
		Host.run("close");
	}

	@Test
	void settingsWindowInEnglishIsEnglishAndInGermanShowsNoRawKeys() {
		JsonObject en = json("/assets/drophider/i18n/en.json"), enLang = json("/assets/drophider/lang/en_us.json");
		// the player's own inventory-button names are data (made in the language of the first start), not UI text
		var own = InvButtons.all().stream().map(b -> b.label).toList();
		StringBuilder bad = new StringBuilder();
		for (String lang : new String[] {"en_us", "de_de"}) {
			var mc = Ui.mc();
			mc.field_1690.field_1883 = lang;
			// Both the options field and method_4667 are set on each pass, so the tabs below open
			// in that language.
			mc.method_1526().method_4667(lang);
			for (Category c : Category.values()) {
				// Categories that Leihcenter.canSee rejects are skipped.
				if (!Leihcenter.canSee(c)) continue;
				// The scroll after opening adds a second screen dump taken at another scroll
				// position.
				String out = Ui.open(c) + Host.run("scroll 500 300 -100", "screen");
				Matcher m = TEXT.matcher(out);
				while (m.find()) if (RAW_KEY.matcher(m.group(1)).find()) bad.append(lang + " " + c + ": " + m.group(1) + "\n");
				// The description and label checks run only for English; German is checked for raw
				// keys only.
				if (!lang.equals("en_us")) continue;
				// The description key is gui.multimod.cat.<name>.desc in en_us.json; for OVERVIEW
				// that is gui.multimod.cat.overview.desc.
				String desc = enLang.get("gui.multimod.cat." + c.name().toLowerCase(Locale.ROOT) + ".desc").getAsString();
				// Only DropHiderTabScreen screens are checked for the description.
				if (Ui.screen() instanceof DropHiderTabScreen && !out.contains("\"" + desc + "\"")) bad.append(c + " lacks \"" + desc + "\"\n");
				for (var w : Ui.screen().method_25396()) {
					String t = w instanceof class_339 b ? b.method_25369().getString().trim() : "";
					// A label that is itself a key of en.json and maps to different text was left
					// untranslated. Names of the player's own inventory buttons are exempt.
					if (en.has(t) && !en.get(t).getAsString().equals(t) && !own.contains(t)) bad.append(c + ": " + t + "\n");
				}
			}
			Host.run("close");
		}
		assertEquals("", bad.toString());
	}

	private static JsonObject json(String resource) {
		// The resource is read as UTF-8 from the classpath of the I18n class.
		return JsonParser.parseReader(new InputStreamReader(I18n.class.getResourceAsStream(resource), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}
}
