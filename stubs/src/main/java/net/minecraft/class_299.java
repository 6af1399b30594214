// Stand-in for Minecraft's net.minecraft.client.recipebook.ClientRecipeBook (plain, see README).
package net.minecraft;

/**
 * Empty, unlike Minecraft's ClientRecipeBook.
 */
public class class_299 extends class_3439 {
}
