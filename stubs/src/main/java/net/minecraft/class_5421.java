// Stand-in for Minecraft's net.minecraft.recipe.book.RecipeBookType (plain, see README).
package net.minecraft;

public enum class_5421 {
	/**
	 * Only crafting here; Minecraft also has furnace, blast furnace and smoker types.
	 */
	field_25763 // CRAFTING
}
