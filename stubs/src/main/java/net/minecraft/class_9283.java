// Stand-in for Minecraft's net.minecraft.component.type.FireworkExplosionComponent (plain, see README).
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

public record class_9283(class_9283.class_1782 shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
	/** Stand-in for net/minecraft/component/type/FireworkExplosionComponent$Type. */
	public enum class_1782 implements class_3542 {
		field_7976("small_ball"), // SMALL_BALL
		field_7977("large_ball"), // LARGE_BALL
		field_7973("star"), // STAR
		field_7974("creeper"), // CREEPER
		field_7970("burst"); // BURST

		private final String name;

		class_1782(String name) {
			this.name = name;
		}

		@Override
		public String method_15434() { return name; } // asString
	}
}
