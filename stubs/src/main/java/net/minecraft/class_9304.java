// Stand-in for Minecraft's net.minecraft.component.type.ItemEnchantmentsComponent (plain, see README).
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;

import java.util.Set;

/** Enchantments (entry -> level) of a stack. */
public final class class_9304 {
	public static final class_9304 field_49385 = new class_9304(new Object2IntLinkedOpenHashMap<>()); // DEFAULT

	final Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments;

	private class_9304(Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments) {
		this.enchantments = enchantments;
	}

	/**
	 * Walking these entries is the only way to read levels here; Minecraft's component also offers
	 * a lookup by enchantment (getLevel) and a size (getSize).
	 */
	public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { // getEnchantmentEntries
		return Object2IntMaps.unmodifiable(enchantments).object2IntEntrySet();
	}

	public boolean method_57543() { return enchantments.isEmpty(); } // isEmpty

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9304 c && c.enchantments.equals(enchantments);
	}

	@Override
	public int hashCode() {
		return enchantments.hashCode();
	}

	@Override
	public String toString() {
		return "ItemEnchantments{" + enchantments + "}";
	}

	/** Stand-in for net/minecraft/component/type/ItemEnchantmentsComponent$Builder. */
	public static class class_9305 {
		private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments;

		public class_9305(class_9304 component) {
			this.enchantments = new Object2IntLinkedOpenHashMap<>(component.enchantments);
		}

		public void method_57547(class_6880<class_1887> enchantment, int level) { // set
			if (level <= 0) enchantments.removeInt(enchantment);
			else enchantments.put(enchantment, Math.min(level, 255));
		}

		public class_9304 method_57549() { // build
			return enchantments.isEmpty() ? field_49385 : new class_9304(new Object2IntLinkedOpenHashMap<>(enchantments));
		}
	}
}
