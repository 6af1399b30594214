// Stand-in for Minecraft's net.minecraft.block.Blocks (plain, see README).
package net.minecraft;

import java.util.function.Function;

/**
 * The blocks the mod names and the blocks of the items it names, registered under their ids with
 * their map colour and the vanilla block tags they are in (mining tool, leaves, wool).
 */
public class class_2246 {
	private static final class_6862<class_2248> PICKAXE = class_3481.field_33715, AXE = class_3481.field_33713,
			SHOVEL = class_3481.field_33716, HOE = class_3481.field_33714;

	public static final class_2248 field_10124 = register("air", class_2248::new, class_4970.class_2251.method_9637().air()); // AIR
	public static final class_2248 field_10243 = register("void_air", class_2248::new, class_4970.class_2251.method_9637().air()); // VOID_AIR
	static final class_2248 CAVE_AIR = register("cave_air", class_2248::new, class_4970.class_2251.method_9637().air());
	public static final class_2248 field_10340 = block("stone", class_3620.STONE_GRAY, PICKAXE); // STONE
	static final class_2248 GRASS_BLOCK = block("grass_block", class_3620.PALE_GREEN, SHOVEL);
	public static final class_2248 field_10362 = block("farmland", class_3620.DIRT_BROWN, SHOVEL); // FARMLAND
	static final class_2248 COBBLESTONE = block("cobblestone", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 OAK_PLANKS = block("oak_planks", class_3620.OAK_TAN, AXE);
	public static final class_2248 field_10075 = block("dark_oak_planks", class_3620.BROWN, AXE); // DARK_OAK_PLANKS
	public static final class_2248 field_10343 = block("cobweb", class_3620.WHITE_GRAY); // COBWEB
	static final class_2248 WHITE_WOOL = block("white_wool", class_3620.WHITE, class_3481.field_15481);
	static final class_2248 RED_WOOL = block("red_wool", class_3620.RED, class_3481.field_15481);
	static final class_2248 BRICKS = block("bricks", class_3620.RED, PICKAXE);
	static final class_2248 STONE_BRICKS = block("stone_bricks", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 OBSIDIAN = block("obsidian", class_3620.BLACK, PICKAXE);
	static final class_2248 CHEST = register("chest", class_2281::new, settings(class_3620.OAK_TAN), AXE);
	static final class_2248 ENDER_CHEST = register("ender_chest", class_2336::new, settings(class_3620.BLACK), PICKAXE);
	static final class_2248 SHULKER_BOX = register("shulker_box", class_2480::new, settings(class_3620.PURPLE), PICKAXE);
	static final class_2248 BARREL = register("barrel", class_3708::new, settings(class_3620.OAK_TAN), AXE);
	static final class_2248 CRAFTING_TABLE = block("crafting_table", class_3620.OAK_TAN, AXE);
	static final class_2248 FURNACE = block("furnace", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 HOPPER = block("hopper", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 PISTON = block("piston", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 TNT = block("tnt", class_3620.BRIGHT_RED);
	static final class_2248 DIAMOND_BLOCK = block("diamond_block", class_3620.DIAMOND_BLUE, PICKAXE);
	static final class_2248 GOLD_BLOCK = block("gold_block", class_3620.GOLD, PICKAXE);
	public static final class_2248 field_10085 = block("iron_block", class_3620.IRON_GRAY, PICKAXE); // IRON_BLOCK
	static final class_2248 EMERALD_BLOCK = block("emerald_block", class_3620.EMERALD_GREEN, PICKAXE);
	static final class_2248 BEACON = block("beacon", class_3620.DIAMOND_BLUE);
	static final class_2248 ANVIL = block("anvil", class_3620.IRON_GRAY, PICKAXE);
	static final class_2248 NOTE_BLOCK = block("note_block", class_3620.OAK_TAN, AXE);
	static final class_2248 REDSTONE_LAMP = block("redstone_lamp", class_3620.field_16008);
	static final class_2248 COMMAND_BLOCK = block("command_block", class_3620.BROWN);
	static final class_2248 LEVER = block("lever", class_3620.field_16008);
	static final class_2248 BARRIER = register("barrier", class_2248::new, settings(class_3620.field_16008).invisible());
	static final class_2248 GLASS_PANE = block("glass_pane", class_3620.field_16008);
	static final class_2248 IRON_BARS = block("iron_bars", class_3620.field_16008, PICKAXE);
	static final class_2248 CAULDRON = block("cauldron", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 ENCHANTING_TABLE = block("enchanting_table", class_3620.RED, PICKAXE);
	static final class_2248 END_PORTAL_FRAME = block("end_portal_frame", class_3620.GREEN);
	static final class_2248 COMPARATOR = block("comparator", class_3620.field_16008);
	static final class_2248 TRIPWIRE_HOOK = block("tripwire_hook", class_3620.field_16008);
	static final class_2248 STONE_BUTTON = block("stone_button", class_3620.field_16008, PICKAXE);
	static final class_2248 LOOM = block("loom", class_3620.OAK_TAN, AXE);
	static final class_2248 STONECUTTER = block("stonecutter", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 SMITHING_TABLE = block("smithing_table", class_3620.OAK_TAN, AXE);
	static final class_2248 GRINDSTONE = block("grindstone", class_3620.IRON_GRAY, PICKAXE);
	static final class_2248 BELL = block("bell", class_3620.GOLD, PICKAXE);
	static final class_2248 CARVED_PUMPKIN = block("carved_pumpkin", class_3620.ORANGE, AXE);
	static final class_2248 CAKE = block("cake", class_3620.field_16008);
	static final class_2248 LODESTONE = block("lodestone", class_3620.IRON_GRAY, PICKAXE);
	static final class_2248 CHERRY_LEAVES = block("cherry_leaves", class_3620.PINK, HOE, class_3481.field_15503, class_3481.field_44469);
	static final class_2248 VAULT = block("vault", class_3620.STONE_GRAY, PICKAXE);
	static final class_2248 WHITE_BANNER = block("white_banner", class_3620.OAK_TAN, AXE);
	static final class_2248 PLAYER_HEAD = block("player_head", class_3620.field_16008);
	static final class_2248 CREEPER_HEAD = block("creeper_head", class_3620.field_16008);
	static final class_2248 DRAGON_HEAD = block("dragon_head", class_3620.field_16008);
	static final class_2248 OAK_SIGN = block("oak_sign", class_3620.OAK_TAN, AXE);
	static final class_2248 RED_BED = block("red_bed", class_3620.RED);
	static final class_2248 WHITE_BED = block("white_bed", class_3620.WHITE);
	static final class_2248 GREEN_BED = block("green_bed", class_3620.GREEN);
	static final class_2248 LIME_BED = block("lime_bed", class_3620.LIME);
	static final class_2248 YELLOW_BED = block("yellow_bed", class_3620.YELLOW);
	static final class_2248 ACACIA_SIGN = block("acacia_sign", class_3620.ORANGE, AXE);
	static final class_2248 LIME_STAINED_GLASS = block("lime_stained_glass", class_3620.LIME);
	public static final class_2248 field_10399 = block("purple_stained_glass", class_3620.PURPLE); // PURPLE_STAINED_GLASS
	public static final class_2248 field_10107 = block("white_concrete", class_3620.WHITE, PICKAXE); // WHITE_CONCRETE
	public static final class_2248 field_10421 = block("lime_concrete", class_3620.LIME, PICKAXE); // LIME_CONCRETE
	public static final class_2248 field_10038 = block("gray_concrete", class_3620.GRAY, PICKAXE); // GRAY_CONCRETE
	public static final class_2248 field_10058 = block("red_concrete", class_3620.RED, PICKAXE); // RED_CONCRETE
	public static final class_2248 field_10458 = block("black_concrete", class_3620.BLACK, PICKAXE); // BLACK_CONCRETE
	public static final class_2248 field_10171 = block("glowstone", class_3620.PALE_YELLOW); // GLOWSTONE
	public static final class_2248 field_10174 = block("sea_lantern", class_3620.OFF_WHITE); // SEA_LANTERN
	public static final class_2248 field_22122 = block("shroomlight", class_3620.RED, HOE); // SHROOMLIGHT
	public static final class_2248 field_23873 = block("polished_blackstone", class_3620.BLACK, PICKAXE); // POLISHED_BLACKSTONE
	public static final class_2248 field_27159 = block("amethyst_block", class_3620.PURPLE, PICKAXE); // AMETHYST_BLOCK
	public static final class_2248 field_37572 = block("ochre_froglight", class_3620.PALE_YELLOW); // OCHRE_FROGLIGHT
	public static final class_2248 field_37574 = block("pearlescent_froglight", class_3620.PINK); // PEARLESCENT_FROGLIGHT

	private static class_4970.class_2251 settings(class_3620 color) {
		return class_4970.class_2251.method_9637().mapColor(color);
	}

	@SafeVarargs
	private static class_2248 block(String id, class_3620 color, class_6862<class_2248>... tags) {
		return register(id, class_2248::new, settings(color), tags);
	}

	@SafeVarargs
	private static class_2248 register(String id, Function<class_4970.class_2251, class_2248> factory, class_4970.class_2251 settings, class_6862<class_2248>... tags) {
		settings.key = class_2960.method_60656(id);
		// as in the game, the blocks mined with a pickaxe drop nothing without the tool
		if (java.util.Arrays.asList(tags).contains(PICKAXE)) settings.requiresTool = true;
		class_2248 block = class_2378.method_10230(class_7923.field_41175, settings.key, factory.apply(settings));
		// Tags are bound once at registration and never change afterwards; in the game, block tags
		// are filled from data packs when those load.
		for (class_6862<class_2248> tag : tags) class_7923.field_41175.bindTag(tag, block);
		return block;
	}
}
