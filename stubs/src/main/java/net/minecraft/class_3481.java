// Stand-in for Minecraft's net.minecraft.registry.tag.BlockTags (plain, see README).
package net.minecraft;

/**
 * This stub defines only seven block tags; Minecraft's BlockTags has many more.
 */
public final class class_3481 {
	public static final class_6862<class_2248> field_15481 = of("wool"); // WOOL
	public static final class_6862<class_2248> field_15503 = of("leaves"); // LEAVES
	public static final class_6862<class_2248> field_33713 = of("mineable/axe"); // AXE_MINEABLE
	public static final class_6862<class_2248> field_33714 = of("mineable/hoe"); // HOE_MINEABLE
	public static final class_6862<class_2248> field_33715 = of("mineable/pickaxe"); // PICKAXE_MINEABLE
	public static final class_6862<class_2248> field_33716 = of("mineable/shovel"); // SHOVEL_MINEABLE
	public static final class_6862<class_2248> field_44469 = of("sword_efficient"); // SWORD_EFFICIENT

	private static class_6862<class_2248> of(String id) {
		return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(id));
	}
}
