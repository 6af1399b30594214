// Stand-in for Minecraft's net.minecraft.block.AbstractBlock (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public abstract class class_4970 {
	final class_2251 settings;

	protected class_4970(class_2251 settings) {
		this.settings = settings;
	}

	public abstract class_1792 method_8389(); // asItem

	protected class_2464 method_9604(class_2680 state) { // getRenderType
		return settings.invisible ? class_2464.field_11455 : class_2464.field_11458;
	}

	/** Stand-in for net/minecraft/block/AbstractBlock$Settings. */
	public static class class_2251 {
		class_2960 key;
		class_3620 mapColor = class_3620.field_16008;
		boolean replaceable;
		boolean air;
		boolean invisible;
		boolean requiresTool;
		final List<class_2769<?>> properties = new ArrayList<>();

		public static class_2251 method_9637() { // create
			return new class_2251();
		}

		class_2251 mapColor(class_3620 color) {
			this.mapColor = color;
			return this;
		}

		class_2251 air() {
			this.air = true;
			this.replaceable = true;
			this.invisible = true;
			return this;
		}

		class_2251 invisible() {
			this.invisible = true;
			return this;
		}

		class_2251 properties(class_2769<?>... properties) {
			this.properties.addAll(List.of(properties));
			return this;
		}
	}

	/** Stand-in for net/minecraft/block/AbstractBlock$AbstractBlockState. */
	public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
		protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries, BiFunction<class_2248, Map<class_2769<?>, Comparable<?>>, class_2680> factory) {
			super(block, entries, factory);
		}

		public class_2248 method_26204() { return field_24739; } // getBlock

		public boolean method_27852(class_2248 block) { return field_24739 == block; } // isOf

		public boolean method_26164(class_6862<class_2248> tag) { // isIn
			class_7923.bootstrap();
			return class_7923.field_41175.isIn(field_24739, tag);
		}

		public boolean method_26215() { return field_24739.settings.air; } // isAir

		public boolean method_45474() { return field_24739.settings.replaceable; } // isReplaceable

		public boolean method_29291() { return field_24739.settings.requiresTool; } // isToolRequired

		public class_2464 method_26217() { return field_24739.method_9604((class_2680) this); } // getRenderType

		/**
		 * One colour from the settings for every state, with world and pos ignored, unlike
		 * Minecraft, whose settings can give each state its own colour.
		 */
		public class_3620 method_26205(class_1922 world, class_2338 pos) { return field_24739.settings.mapColor; } // getMapColor
	}
}
