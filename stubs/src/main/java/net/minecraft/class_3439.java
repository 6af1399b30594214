// Stand-in for Minecraft's net.minecraft.recipe.book.RecipeBook (plain, see README).
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public class class_3439 {
	private final Set<class_5421> open = EnumSet.noneOf(class_5421.class);

	public boolean method_14887(class_5421 type) { return open.contains(type); } // isGuiOpen

	/** Host-facing: opens or closes the recipe book of that type. */
	public void setGuiOpen(class_5421 type, boolean open) {
		if (open) this.open.add(type);
		else this.open.remove(type);
	}
}
