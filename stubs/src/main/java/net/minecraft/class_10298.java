// Stand-in for Minecraft's net.minecraft.recipe.NetworkRecipeId (plain, see README).
package net.minecraft;

public record class_10298(int index) {
}
