// Stand-in for Minecraft's recipe.book.RecipeBook (plain, see README).
package net.minecraft;

public class class_3439 {
	public boolean method_14887(class_5421 a0) { return false; } // isGuiOpen
}
