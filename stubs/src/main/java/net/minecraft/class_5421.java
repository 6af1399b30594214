// Stand-in for Minecraft's recipe.book.RecipeBookType (plain, see README).
package net.minecraft;

public class class_5421 {
}
