// Stand-in for Minecraft's net.minecraft.item.tooltip.TooltipType (plain, see README).
package net.minecraft;

public interface class_1836 {
	class_1836 field_41070 = new class_1837(false, false); // BASIC
	class_1836 field_41071 = new class_1837(true, false); // ADVANCED

	boolean method_8035(); // isAdvanced

	boolean method_47370(); // isCreative

	/** Stand-in for net/minecraft/item/tooltip/TooltipType$Default. */
	record class_1837(boolean advanced, boolean creative) implements class_1836 {
		@Override public boolean method_8035() { return advanced; }
		@Override public boolean method_47370() { return creative; }
	}
}
