// Stand-in for Minecraft's net.minecraft.enchantment.Enchantment (plain, see README).
package net.minecraft;

/** An enchantment: its name and highest level (the game's enchantments come with the server's data). */
public record class_1887(class_2561 comp_2686, int maxLevel, boolean curse) { // description
	/** The enchantment registry of the client's registries ({@link class_5455#host()}). */
	static final class_2378<class_1887> REGISTRY = new class_2378<>(class_7924.field_41265);

	static {
		// The vanilla enchantments: id, max level; the curses are marked.
		Object[][] vanilla = {
				{"aqua_affinity", 1}, {"bane_of_arthropods", 5}, {"binding_curse", 1, true}, {"blast_protection", 4},
				{"breach", 4}, {"channeling", 1}, {"density", 5}, {"depth_strider", 3}, {"efficiency", 5},
				{"feather_falling", 4}, {"fire_aspect", 2}, {"fire_protection", 4}, {"flame", 1}, {"fortune", 3},
				{"frost_walker", 2}, {"impaling", 5}, {"infinity", 1}, {"knockback", 2}, {"looting", 3},
				{"loyalty", 3}, {"luck_of_the_sea", 3}, {"lunge", 3}, {"lure", 3}, {"mending", 1}, {"multishot", 1},
				{"piercing", 4}, {"power", 5}, {"projectile_protection", 4}, {"protection", 4}, {"punch", 2},
				{"quick_charge", 3}, {"respiration", 3}, {"riptide", 3}, {"sharpness", 5}, {"silk_touch", 1},
				{"smite", 5}, {"soul_speed", 3}, {"sweeping_edge", 3}, {"swift_sneak", 3}, {"thorns", 3},
				{"unbreaking", 3}, {"vanishing_curse", 1, true}, {"wind_burst", 3}};
		// The game loads enchantments from data packs into a dynamic registry; this stub fixes the
		// list in code and marks curses with a flag instead of the curse tag.
		for (Object[] e : vanilla) {
			String path = (String) e[0];
			class_2378.method_10230(REGISTRY, class_2960.method_60656(path),
					new class_1887(class_2561.method_43471("enchantment.minecraft." + path), (Integer) e[1], e.length > 2));
		}
	}

	public static class_2561 method_8179(class_6880<class_1887> enchantment, int level) { // getName
		class_1887 e = enchantment.comp_349();
		class_5250 text = class_2561.method_43473().method_10852(e.comp_2686()).method_27692(e.curse() ? class_124.field_1061 : class_124.field_1080);
		if (level != 1 || e.maxLevel() != 1) {
			text.method_27693(" ").method_10852(class_2561.method_43471("enchantment.level." + level));
		}
		return text;
	}
}
