// Stand-in for Minecraft's net.minecraft.item.Items (plain, see README).
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * The items the mod names, registered under their ids with the default components the game gives
 * them (stack size, durability, rarity, tool/food/equippable data) and the vanilla item tags for tools.
 */
public class class_1802 {
	/** Tool materials: durability, mining speed. */
	private record Material(int durability, float speed) {}

	private static final Material WOOD = new Material(59, 2f), STONE = new Material(131, 4f), IRON = new Material(250, 6f),
			GOLD = new Material(32, 12f), DIAMOND = new Material(1561, 8f), NETHERITE = new Material(2031, 9f);

	// --- block items ---
	public static final class_1792 field_8162 = register("air", class_1792::new, new class_1792.class_1793(), true); // AIR
	public static final class_1792 field_16305 = block(class_2246.STONECUTTER, settings()); // STONECUTTER
	public static final class_1792 field_16307 = block(class_2246.BARREL, settings()); // BARREL
	public static final class_1792 field_16308 = block(class_2246.SMITHING_TABLE, settings()); // SMITHING_TABLE
	public static final class_1792 field_16311 = block(class_2246.GRINDSTONE, settings()); // GRINDSTONE
	public static final class_1792 field_16315 = block(class_2246.BELL, settings()); // BELL
	public static final class_1792 field_17519 = block(class_2246.CARVED_PUMPKIN, settings()); // CARVED_PUMPKIN
	public static final class_1792 field_17534 = block(class_2246.CAKE, settings().maxCount(1)); // CAKE
	public static final class_1792 field_19044 = block(class_2246.WHITE_WOOL, settings()); // WHITE_WOOL
	public static final class_1792 field_19058 = block(class_2246.RED_WOOL, settings()); // RED_WOOL
	public static final class_1792 field_20390 = block(class_2246.BRICKS, settings()); // BRICKS
	public static final class_1792 field_20395 = block(class_2246.STONE_BRICKS, settings()); // STONE_BRICKS
	public static final class_1792 field_20412 = block(class_2246.COBBLESTONE, settings()); // COBBLESTONE
	public static final class_1792 field_23256 = block(class_2246.LODESTONE, settings()); // LODESTONE
	public static final class_1792 field_42694 = block(class_2246.CHERRY_LEAVES, settings()); // CHERRY_LEAVES
	public static final class_1792 field_48847 = block(class_2246.VAULT, settings()); // VAULT
	public static final class_1792 field_8076 = block(class_2246.IRON_BARS, settings()); // IRON_BARS
	public static final class_1792 field_8077 = block(class_2246.BARRIER, settings().rarity(class_1814.field_8904)); // BARRIER
	public static final class_1792 field_8106 = block(class_2246.CHEST, settings()); // CHEST
	public static final class_1792 field_8118 = block(class_2246.OAK_PLANKS, settings()); // OAK_PLANKS
	public static final class_1792 field_8141 = block(class_2246.GLASS_PANE, settings()); // GLASS_PANE
	public static final class_1792 field_8197 = block(class_2246.field_10058, settings()); // RED_CONCRETE
	public static final class_1792 field_8230 = block(class_2246.REDSTONE_LAMP, settings()); // REDSTONE_LAMP
	public static final class_1792 field_8239 = block(class_2246.HOPPER, settings()); // HOPPER
	public static final class_1792 field_8249 = block(class_2246.PISTON, settings()); // PISTON
	public static final class_1792 field_8270 = block(class_2246.GRASS_BLOCK, settings()); // GRASS_BLOCK
	public static final class_1792 field_8281 = block(class_2246.OBSIDIAN, settings()); // OBSIDIAN
	public static final class_1792 field_8340 = block(class_2246.LIME_STAINED_GLASS, settings()); // LIME_STAINED_GLASS
	public static final class_1792 field_8366 = block(class_2246.TRIPWIRE_HOOK, settings()); // TRIPWIRE_HOOK
	public static final class_1792 field_8465 = block(class_2246.CRAFTING_TABLE, settings()); // CRAFTING_TABLE
	public static final class_1792 field_8466 = block(class_2246.ENDER_CHEST, settings()); // ENDER_CHEST
	public static final class_1792 field_8494 = block(class_2246.GOLD_BLOCK, settings()); // GOLD_BLOCK
	public static final class_1792 field_8539 = block(class_2246.WHITE_BANNER, settings().maxCount(16)); // WHITE_BANNER
	public static final class_1792 field_8545 = block(class_2246.SHULKER_BOX, settings().maxCount(1).component(class_9334.field_49622, class_9288.field_49334)); // SHULKER_BOX
	public static final class_1792 field_8575 = block(class_2246.PLAYER_HEAD, settings().rarity(class_1814.field_8907)); // PLAYER_HEAD
	public static final class_1792 field_8603 = block(class_2246.DIAMOND_BLOCK, settings()); // DIAMOND_BLOCK
	public static final class_1792 field_8626 = block(class_2246.TNT, settings()); // TNT
	public static final class_1792 field_8638 = block(class_2246.CAULDRON, settings()); // CAULDRON
	public static final class_1792 field_8643 = block(class_2246.NOTE_BLOCK, settings()); // NOTE_BLOCK
	public static final class_1792 field_8657 = block(class_2246.ENCHANTING_TABLE, settings()); // ENCHANTING_TABLE
	public static final class_1792 field_8668 = block(class_2246.BEACON, settings().rarity(class_1814.field_8903)); // BEACON
	public static final class_1792 field_8681 = block(class_2246.CREEPER_HEAD, settings().rarity(class_1814.field_8907)); // CREEPER_HEAD
	public static final class_1792 field_8712 = block(class_2246.DRAGON_HEAD, settings().rarity(class_1814.field_8904)); // DRAGON_HEAD
	public static final class_1792 field_8732 = block(class_2246.FURNACE, settings()); // FURNACE
	public static final class_1792 field_8733 = block(class_2246.EMERALD_BLOCK, settings()); // EMERALD_BLOCK
	public static final class_1792 field_8772 = block(class_2246.LOOM, settings()); // LOOM
	public static final class_1792 field_8781 = block(class_2246.STONE_BUTTON, settings()); // STONE_BUTTON
	public static final class_1792 field_8782 = block(class_2246.ANVIL, settings()); // ANVIL
	public static final class_1792 field_8788 = block(class_2246.OAK_SIGN, settings().maxCount(16)); // OAK_SIGN
	public static final class_1792 field_8789 = block(class_2246.RED_BED, settings().maxCount(1)); // RED_BED
	public static final class_1792 field_8827 = block(class_2246.END_PORTAL_FRAME, settings()); // END_PORTAL_FRAME
	public static final class_1792 field_8857 = block(class_2246.COMPARATOR, settings()); // COMPARATOR
	public static final class_1792 field_8865 = block(class_2246.LEVER, settings()); // LEVER
	public static final class_1792 field_8866 = block(class_2246.COMMAND_BLOCK, settings().rarity(class_1814.field_8904)); // COMMAND_BLOCK
	// block items the mod tells apart by id only (no field of theirs is named)
	static final class_1792 STONE_ITEM = block(class_2246.field_10340, settings());
	static final class_1792 WHITE_BED = block(class_2246.WHITE_BED, settings().maxCount(1));
	static final class_1792 GREEN_BED = block(class_2246.GREEN_BED, settings().maxCount(1));
	static final class_1792 LIME_BED = block(class_2246.LIME_BED, settings().maxCount(1));
	static final class_1792 YELLOW_BED = block(class_2246.YELLOW_BED, settings().maxCount(1));
	static final class_1792 ACACIA_SIGN = block(class_2246.ACACIA_SIGN, settings().maxCount(16));

	// --- materials and misc (field names not in the 1.21.3 table are inferred, see created-D2.txt) ---
	public static final class_1792 field_8477 = item("diamond", settings()); // DIAMOND
	public static final class_1792 field_8695 = item("gold_ingot", settings()); // GOLD_INGOT
	public static final class_1792 field_8620 = item("iron_ingot", settings()); // IRON_INGOT
	public static final class_1792 field_27022 = item("copper_ingot", settings()); // COPPER_INGOT
	public static final class_1792 field_22020 = item("netherite_ingot", settings()); // NETHERITE_INGOT
	public static final class_1792 field_8713 = item("coal", settings()); // COAL
	public static final class_1792 field_8725 = item("redstone", settings()); // REDSTONE
	public static final class_1792 field_8759 = item("lapis_lazuli", settings()); // LAPIS_LAZULI
	public static final class_1792 field_8155 = item("quartz", settings()); // QUARTZ
	public static final class_1792 field_8687 = item("emerald", settings()); // EMERALD
	public static final class_1792 field_8397 = item("gold_nugget", settings()); // GOLD_NUGGET
	public static final class_1792 field_27063 = item("amethyst_shard", settings()); // AMETHYST_SHARD
	public static final class_1792 field_8662 = item("prismarine_shard", settings()); // PRISMARINE_SHARD
	public static final class_1792 field_8434 = item("prismarine_crystals", settings()); // PRISMARINE_CRYSTALS
	public static final class_1792 field_8137 = item("nether_star", settings().rarity(class_1814.field_8907)); // NETHER_STAR
	public static final class_1792 field_8207 = item("heart_of_the_sea", settings().rarity(class_1814.field_8907)); // HEART_OF_THE_SEA
	public static final class_1792 field_8183 = item("blaze_powder", settings()); // BLAZE_POWDER
	public static final class_1792 field_8894 = item("blaze_rod", settings()); // BLAZE_ROD
	public static final class_1792 field_8601 = item("glowstone_dust", settings()); // GLOWSTONE_DUST
	public static final class_1792 field_8777 = item("slime_ball", settings()); // SLIME_BALL
	public static final class_1792 field_8153 = item("feather", settings()); // FEATHER
	public static final class_1792 field_8606 = item("bone", settings()); // BONE
	public static final class_1792 field_8861 = item("wheat", settings()); // WHEAT
	public static final class_1792 field_8407 = item("paper", settings()); // PAPER
	public static final class_1792 field_8529 = item("book", settings()); // BOOK
	public static final class_1792 field_8674 = item("writable_book", settings().maxCount(1)); // WRITABLE_BOOK
	public static final class_1792 field_8360 = item("written_book", settings().maxCount(16)); // WRITTEN_BOOK
	public static final class_1792 field_8598 = item("enchanted_book", settings().maxCount(1).rarity(class_1814.field_8907)); // ENCHANTED_BOOK
	public static final class_1792 field_8361 = item("knowledge_book", settings().maxCount(1).rarity(class_1814.field_8904)); // KNOWLEDGE_BOOK
	public static final class_1792 field_8251 = item("compass", settings()); // COMPASS
	public static final class_1792 field_8557 = item("clock", settings()); // CLOCK
	public static final class_1792 field_27070 = item("spyglass", settings().maxCount(1)); // SPYGLASS
	public static final class_1792 field_27023 = item("bundle", settings().maxCount(1).component(class_9334.field_49650, class_9276.field_49289)); // BUNDLE
	public static final class_1792 field_8448 = item("name_tag", settings()); // NAME_TAG
	public static final class_1792 field_8131 = item("spectral_arrow", settings()); // SPECTRAL_ARROW
	public static final class_1792 field_8107 = item("arrow", settings()); // ARROW
	public static final class_1792 field_8449 = item("ender_eye", settings()); // ENDER_EYE
	public static final class_1792 field_8634 = item("ender_pearl", settings().maxCount(16)); // ENDER_PEARL
	public static final class_1792 field_8543 = item("snowball", settings().maxCount(16)); // SNOWBALL
	public static final class_1792 field_8639 = item("firework_rocket", settings()); // FIREWORK_ROCKET
	public static final class_1792 field_8287 = item("experience_bottle", settings().rarity(class_1814.field_8907)); // EXPERIENCE_BOTTLE
	public static final class_1792 field_8288 = item("totem_of_undying", settings().maxCount(1).rarity(class_1814.field_8907)); // TOTEM_OF_UNDYING
	public static final class_1792 field_8143 = item("item_frame", settings()); // ITEM_FRAME
	public static final class_1792 field_8892 = item("painting", settings()); // PAINTING
	public static final class_1792 field_8694 = item("armor_stand", settings().maxCount(16)); // ARMOR_STAND
	public static final class_1792 field_8045 = item("minecart", settings().maxCount(1)); // MINECART
	public static final class_1792 field_8388 = item("chest_minecart", settings().maxCount(1)); // CHEST_MINECART
	public static final class_1792 field_8705 = item("water_bucket", settings().maxCount(1)); // WATER_BUCKET
	public static final class_1792 field_8187 = item("lava_bucket", settings().maxCount(1)); // LAVA_BUCKET
	public static final class_1792 field_27876 = item("powder_snow_bucket", settings().maxCount(1)); // POWDER_SNOW_BUCKET
	public static final class_1792 field_8086 = item("villager_spawn_egg", settings()); // VILLAGER_SPAWN_EGG
	public static final class_1792 field_47315 = item("trial_key", settings()); // TRIAL_KEY

	// --- food ---
	public static final class_1792 field_8279 = item("apple", settings().component(class_9334.field_50075, new class_4174(4, 2.4f, false))); // APPLE
	public static final class_1792 field_8176 = item("cooked_beef", settings().component(class_9334.field_50075, new class_4174(8, 12.8f, false))); // COOKED_BEEF
	/**
	 * Only the food values are set here; the game's golden apple also carries a consumable
	 * component that grants regeneration and absorption when eaten.
	 */
	public static final class_1792 field_8463 = item("golden_apple", settings().rarity(class_1814.field_8903).component(class_9334.field_50075, new class_4174(4, 9.6f, true))); // GOLDEN_APPLE

	// --- tools and weapons ---
	public static final class_1792 field_8647 = tool("wooden_pickaxe", class_1792::new, WOOD, class_3481.field_33715, "pickaxes"); // WOODEN_PICKAXE
	public static final class_1792 field_8387 = tool("stone_pickaxe", class_1792::new, STONE, class_3481.field_33715, "pickaxes"); // STONE_PICKAXE
	public static final class_1792 field_8403 = tool("iron_pickaxe", class_1792::new, IRON, class_3481.field_33715, "pickaxes"); // IRON_PICKAXE
	public static final class_1792 field_8335 = tool("golden_pickaxe", class_1792::new, GOLD, class_3481.field_33715, "pickaxes"); // GOLDEN_PICKAXE
	public static final class_1792 field_8377 = tool("diamond_pickaxe", class_1792::new, DIAMOND, class_3481.field_33715, "pickaxes"); // DIAMOND_PICKAXE
	public static final class_1792 field_22024 = tool("netherite_pickaxe", class_1792::new, NETHERITE, class_3481.field_33715, "pickaxes"); // NETHERITE_PICKAXE
	public static final class_1792 field_8475 = tool("iron_axe", class_1743::new, IRON, class_3481.field_33713, "axes"); // IRON_AXE
	public static final class_1792 field_22025 = tool("netherite_axe", class_1743::new, NETHERITE, class_3481.field_33713, "axes"); // NETHERITE_AXE
	public static final class_1792 field_8699 = tool("iron_shovel", class_1821::new, IRON, class_3481.field_33716, "shovels"); // IRON_SHOVEL
	public static final class_1792 field_22023 = tool("netherite_shovel", class_1821::new, NETHERITE, class_3481.field_33716, "shovels"); // NETHERITE_SHOVEL
	public static final class_1792 field_8303 = tool("golden_hoe", class_1794::new, GOLD, class_3481.field_33714, "hoes"); // GOLDEN_HOE
	public static final class_1792 field_22026 = tool("netherite_hoe", class_1794::new, NETHERITE, class_3481.field_33714, "hoes"); // NETHERITE_HOE
	public static final class_1792 field_8371 = tool("iron_sword", class_1792::new, IRON, null, "swords"); // IRON_SWORD
	public static final class_1792 field_8802 = tool("diamond_sword", class_1792::new, DIAMOND, null, "swords"); // DIAMOND_SWORD
	public static final class_1792 field_22022 = tool("netherite_sword", class_1792::new, NETHERITE, null, "swords"); // NETHERITE_SWORD
	/**
	 * These shears get only the cobweb rule and the two tag rules; the game's shears also have a
	 * rule that mines vines and glow lichen at speed 2.
	 */
	public static final class_1792 field_8868 = register("shears", class_1820::new, settings().maxDamage(238).component(class_9334.field_50077, new class_9424(List.of( // SHEARS
			rule(null, class_2246.field_10343, 15f), rule(class_3481.field_15503, null, 15f), rule(class_3481.field_15481, null, 5f)), 1f, 1)), false);
	public static final class_1792 field_8102 = register("bow", class_1753::new, settings().maxDamage(384), false); // BOW
	public static final class_1792 field_8378 = register("fishing_rod", class_1787::new, settings().maxDamage(64), false); // FISHING_ROD
	public static final class_1792 field_8547 = register("trident", class_1835::new, settings().maxDamage(250).rarity(class_1814.field_8903) // TRIDENT
			.component(class_9334.field_55878, class_3902.field_17274), false);
	public static final class_1792 field_8255 = register("shield", class_1819::new, settings().maxDamage(336) // SHIELD
			.component(class_9334.field_54196, new class_10192(class_1304.field_6171)), false);

	// --- armour ---
	public static final class_1792 field_8267 = armor("leather_helmet", 55, class_1304.field_6169); // LEATHER_HELMET
	public static final class_1792 field_8577 = armor("leather_chestplate", 80, class_1304.field_6174); // LEATHER_CHESTPLATE
	public static final class_1792 field_8805 = armor("diamond_helmet", 363, class_1304.field_6169); // DIAMOND_HELMET
	public static final class_1792 field_8058 = armor("diamond_chestplate", 528, class_1304.field_6174); // DIAMOND_CHESTPLATE
	public static final class_1792 field_8348 = armor("diamond_leggings", 495, class_1304.field_6172); // DIAMOND_LEGGINGS
	public static final class_1792 field_8285 = armor("diamond_boots", 429, class_1304.field_6166); // DIAMOND_BOOTS
	public static final class_1792 field_8833 = register("elytra", class_1792::new, settings().maxDamage(432).rarity(class_1814.field_8904) // ELYTRA
			.component(class_9334.field_54196, new class_10192(class_1304.field_6174)).component(class_9334.field_54197, class_3902.field_17274), false);

	private static class_1792.class_1793 settings() {
		return new class_1792.class_1793();
	}

	private static class_1792 item(String id, class_1792.class_1793 settings) {
		return register(id, class_1792::new, settings, false);
	}

	private static class_1792 block(class_2248 block, class_1792.class_1793 settings) {
		String id = class_7923.field_41175.method_10221(block).method_12832();
		return register(id, s -> new class_1747(block, s), settings, true);
	}

	private static class_1792 register(String id, Function<class_1792.class_1793, class_1792> factory, class_1792.class_1793 settings, boolean blockPrefixed) {
		settings.key = class_2960.method_60656(id);
		settings.blockPrefixed = blockPrefixed;
		return class_2378.method_10230(class_7923.field_41178, settings.key, factory.apply(settings));
	}

	private static class_9424.class_9425 rule(class_6862<class_2248> tag, class_2248 block, float speed) {
		return new class_9424.class_9425(Optional.ofNullable(tag), block == null ? Set.of() : Set.of(block), Optional.of(speed));
	}

	/** A tool of a material; without a block tag it is a sword (cobweb, sword-efficient blocks). */
	private static class_1792 tool(String id, Function<class_1792.class_1793, class_1792> factory, Material m, class_6862<class_2248> mineable, String itemTag) {
		// Each tool gets a single rule with its material's speed; the game's tools also carry a
		// rule that denies drops from blocks in the material's incorrect-for-drops tag.
		List<class_9424.class_9425> rules = mineable != null ? List.of(rule(mineable, null, m.speed()))
				: List.of(rule(null, class_2246.field_10343, 15f), rule(class_3481.field_44469, null, 1.5f));
		// No attack attribute modifiers, enchantability or repair material are set here, unlike
		// the game's tools, which get all three from their material.
		class_1792.class_1793 s = settings().maxDamage(m.durability()).component(class_9334.field_50077, new class_9424(rules, 1f, mineable != null ? 1 : 2));
		if (mineable == null || mineable == class_3481.field_33713) s.component(class_9334.field_55878, class_3902.field_17274);
		class_1792 item = register(id, factory, s, false);
		// Item tags are bound in code as each tool registers; in the game, item tags come from
		// data-pack tag files and are applied when data loads.
		class_7923.field_41178.bindTag(class_6862.method_40092(class_7924.field_41197, class_2960.method_60656(itemTag)), item);
		return item;
	}

	/**
	 * Armour gets only durability and an equippable slot, with no armour attribute modifiers,
	 * enchantability, repair material or equip sound, unlike the game's armour items.
	 */
	private static class_1792 armor(String id, int durability, class_1304 slot) {
		return register(id, class_1792::new, settings().maxDamage(durability).component(class_9334.field_54196, new class_10192(slot)), false);
	}
}
