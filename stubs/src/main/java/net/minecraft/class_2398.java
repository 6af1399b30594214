// Stand-in for Minecraft's net.minecraft.particle.ParticleTypes (plain, see README).
package net.minecraft;

/** The game's particle types under their ids; those the mod names are fields (inferred names, see created-D2.txt). */
public class class_2398 {
	public static final class_2400 field_11231 = simple("angry_villager"); // ANGRY_VILLAGER
	public static final class_2396<class_2388> field_11217 = register("block", new class_2396<class_2388>() {}); // BLOCK
	static final class_2396<class_2390> DUST = register("dust", new class_2396<class_2390>() {});
	public static final class_2400 field_11204 = simple("cloud"); // CLOUD
	public static final class_2400 field_11215 = simple("enchant"); // ENCHANT
	public static final class_2400 field_11207 = simple("end_rod"); // END_ROD
	public static final class_2400 field_11236 = simple("explosion"); // EXPLOSION
	public static final class_2400 field_18306 = simple("falling_water"); // FALLING_WATER
	public static final class_2400 field_11248 = simple("firework"); // FIREWORK
	public static final class_2400 field_11201 = simple("heart"); // HEART
	public static final class_2400 field_11224 = simple("note"); // NOTE
	public static final class_2400 field_11249 = simple("witch"); // WITCH
	public static final class_2400 field_23190 = simple("reverse_portal"); // REVERSE_PORTAL
	public static final class_2400 field_27783 = simple("small_flame"); // SMALL_FLAME
	public static final class_2400 field_28479 = simple("glow"); // GLOW
	public static final class_2400 field_29644 = simple("electric_spark"); // ELECTRIC_SPARK

	static {
		// the game's other particle types (ids only; parameterised ones are plain types here)
		for (String id : new String[] {"block_marker", "bubble", "crit", "damage_indicator", "dragon_breath", "dripping_lava",
				"falling_lava", "landing_lava", "dripping_water", "dust_color_transition", "effect", "elder_guardian",
				"enchanted_hit", "entity_effect", "explosion_emitter", "gust", "small_gust", "gust_emitter_large",
				"gust_emitter_small", "sonic_boom", "falling_dust", "fishing", "flame", "infested", "cherry_leaves",
				"pale_oak_leaves", "tinted_leaves", "sculk_soul", "sculk_charge", "sculk_charge_pop", "soul_fire_flame",
				"soul", "flash", "happy_villager", "composter", "instant_effect", "item", "vibration", "trail",
				"item_slime", "item_cobweb", "item_snowball", "large_smoke", "lava", "mycelium", "poof", "portal", "rain",
				"smoke", "white_smoke", "sneeze", "spit", "squid_ink", "sweep_attack", "totem_of_undying", "underwater",
				"splash", "bubble_pop", "current_down", "bubble_column_up", "nautilus", "dolphin", "campfire_cosy_smoke",
				"campfire_signal_smoke", "dripping_honey", "falling_honey", "landing_honey", "falling_nectar",
				"falling_spore_blossom", "ash", "crimson_spore", "warped_spore", "spore_blossom_air",
				"dripping_obsidian_tear", "falling_obsidian_tear", "landing_obsidian_tear", "white_ash", "snowflake",
				"dripping_dripstone_lava", "falling_dripstone_lava", "dripping_dripstone_water", "falling_dripstone_water",
				"glow_squid_ink", "wax_on", "wax_off", "scrape", "shriek", "egg_crack", "dust_plume",
				"trial_spawner_detection", "trial_spawner_detection_ominous", "vault_connection", "dust_pillar",
				"ominous_spawning", "raid_omen", "trial_omen", "block_crumble", "firefly", "copper_fire_flame"}) {
			// Static field initializers above run first, so these follow all the named fields in
			// the registry's order, unlike the game, where block_marker and bubble come right
			// after block.
			simple(id);
		}
	}

	private static class_2400 simple(String id) {
		return register(id, new class_2400());
	}

	private static <T extends class_2396<?>> T register(String id, T type) {
		return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(id), type);
	}
}
