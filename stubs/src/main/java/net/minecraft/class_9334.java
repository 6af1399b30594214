// Stand-in for Minecraft's net.minecraft.component.DataComponentTypes (plain, see README).
package net.minecraft;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.SequencedSet;

/**
 * Only a subset of the game's component types is registered, so changes that name any other type
 * fail to decode with "No component with type".
 */
public class class_9334 {
	public static final class_9331<class_9279> field_49628 = register("custom_data", new class_9331.Nbt<>() { // CUSTOM_DATA
		public class_2520 write(class_9279 v) { return v.method_57461(); }

		public class_9279 read(class_2520 n, class_7225.class_7874 r) {
			if (n instanceof class_2519 s) {
				try {
					return class_9279.method_57456(class_2522.method_67315(s.value()));
				} catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
					throw new IllegalArgumentException(e.getMessage());
				}
			}
			return class_9279.method_57456(compound(n));
		}
	});
	/**
	 * Any int is read for these, whereas the game limits max_stack_size to 1 to 99, max_damage to
	 * positive values, and damage and repair_cost to non-negative ones.
	 */
	public static final class_9331<Integer> field_50071 = register("max_stack_size", F.INT); // MAX_STACK_SIZE
	public static final class_9331<Integer> field_50072 = register("max_damage", F.INT); // MAX_DAMAGE
	public static final class_9331<Integer> field_49629 = register("damage", F.INT); // DAMAGE
	public static final class_9331<class_3902> field_49630 = register("unbreakable", F.UNIT); // UNBREAKABLE
	public static final class_9331<class_2561> field_49631 = register("custom_name", F.TEXT); // CUSTOM_NAME
	public static final class_9331<class_2561> field_50239 = register("item_name", F.TEXT); // ITEM_NAME
	public static final class_9331<class_2960> field_54199 = register("item_model", new class_9331.Nbt<>() { // ITEM_MODEL
		public class_2520 write(class_2960 v) { return new class_2519(v.toString()); }

		public class_2960 read(class_2520 n, class_7225.class_7874 r) { return id(n); }
	});
	public static final class_9331<class_9290> field_49632 = register("lore", new class_9331.Nbt<>() { // LORE
		public class_2520 write(class_9290 v) {
			class_2499 l = new class_2499();
			for (class_2561 line : v.comp_2400()) l.add(F.TEXT.write(line));
			return l;
		}

		public class_9290 read(class_2520 n, class_7225.class_7874 r) {
			List<class_2561> lines = new ArrayList<>();
			for (class_2520 e : list(n)) lines.add(F.TEXT.read(e, r));
			if (lines.size() > 256) throw new IllegalArgumentException("Lore is too long: " + lines.size() + " > 256");
			return new class_9290(lines);
		}
	});
	public static final class_9331<class_1814> field_50073 = register("rarity", new class_9331.Nbt<>() { // RARITY
		public class_2520 write(class_1814 v) { return new class_2519(v.method_15434()); }

		public class_1814 read(class_2520 n, class_7225.class_7874 r) {
			String s = string(n);
			for (class_1814 x : class_1814.values()) if (x.method_15434().equals(s)) return x;
			throw new IllegalArgumentException("Unknown rarity: " + s);
		}
	});
	public static final class_9331<class_9304> field_49633 = register("enchantments", F.ENCHANTMENTS); // ENCHANTMENTS
	/**
	 * A null NBT form, as here and for food, tool, equippable and profile, registers the type but
	 * it cannot be written or read in component changes, unlike the game, where each of these has
	 * a codec.
	 */
	public static final class_9331<class_9285> field_49636 = register("attribute_modifiers", null); // ATTRIBUTE_MODIFIERS
	public static final class_9331<class_9280> field_49637 = register("custom_model_data", new class_9331.Nbt<>() { // CUSTOM_MODEL_DATA
		public class_2520 write(class_9280 v) {
			class_2487 c = new class_2487();
			if (!v.comp_3354().isEmpty()) c.method_10566("floats", listOf(v.comp_3354(), class_2494::new));
			if (!v.comp_3355().isEmpty()) c.method_10566("flags", listOf(v.comp_3355(), b -> new class_2481((byte) (b ? 1 : 0))));
			if (!v.comp_3356().isEmpty()) c.method_10566("strings", listOf(v.comp_3356(), class_2519::new));
			if (!v.comp_3357().isEmpty()) c.method_10566("colors", listOf(v.comp_3357(), class_2497::new));
			return c;
		}

		public class_9280 read(class_2520 n, class_7225.class_7874 r) {
			class_2487 c = compound(n);
			List<Float> floats = new ArrayList<>();
			List<Boolean> flags = new ArrayList<>();
			List<String> strings = new ArrayList<>();
			List<Integer> colors = new ArrayList<>();
			for (class_2520 e : c.method_68569("floats")) floats.add(number(e).floatValue());
			for (class_2520 e : c.method_68569("flags")) flags.add(number(e).byteValue() != 0);
			for (class_2520 e : c.method_68569("strings")) strings.add(string(e));
			for (class_2520 e : c.method_68569("colors")) colors.add(number(e).intValue());
			return new class_9280(List.copyOf(floats), List.copyOf(flags), List.copyOf(strings), List.copyOf(colors));
		}
	});
	public static final class_9331<class_10712> field_56400 = register("tooltip_display", new class_9331.Nbt<>() { // TOOLTIP_DISPLAY
		public class_2520 write(class_10712 v) {
			class_2487 c = new class_2487();
			if (v.comp_3600()) c.method_10556("hide_tooltip", true);
			if (!v.comp_3601().isEmpty()) {
				class_2499 l = new class_2499();
				for (class_9331<?> t : v.comp_3601()) l.add(new class_2519(t.toString()));
				c.method_10566("hidden_components", l);
			}
			return c;
		}

		public class_10712 read(class_2520 n, class_7225.class_7874 r) {
			class_2487 c = compound(n);
			SequencedSet<class_9331<?>> hidden = new LinkedHashSet<>();
			for (class_2520 e : c.method_68569("hidden_components")) {
				class_9331<?> t = class_7923.field_49658.method_63535(id(e));
				if (t == null) throw new IllegalArgumentException("No component with type: " + e);
				hidden.add(t);
			}
			boolean hide = c.method_10580("hide_tooltip") != null && number(c.method_10580("hide_tooltip")).byteValue() != 0;
			return new class_10712(hide, hidden);
		}
	});
	public static final class_9331<Integer> field_49639 = register("repair_cost", F.INT); // REPAIR_COST
	public static final class_9331<Boolean> field_49641 = register("enchantment_glint_override", new class_9331.Nbt<>() { // ENCHANTMENT_GLINT_OVERRIDE
		public class_2520 write(Boolean v) { return new class_2481((byte) (v ? 1 : 0)); }

		public Boolean read(class_2520 n, class_7225.class_7874 r) { return number(n).byteValue() != 0; }
	});
	public static final class_9331<class_4174> field_50075 = register("food", null); // FOOD
	public static final class_9331<class_9424> field_50077 = register("tool", null); // TOOL
	/** The weapon component; its values are not needed by the stand-in, only its presence. */
	public static final class_9331<class_3902> field_55878 = register("weapon", F.UNIT); // WEAPON
	public static final class_9331<class_10192> field_54196 = register("equippable", null); // EQUIPPABLE
	public static final class_9331<class_3902> field_54197 = register("glider", F.UNIT); // GLIDER
	public static final class_9331<class_9304> field_49643 = register("stored_enchantments", F.ENCHANTMENTS); // STORED_ENCHANTMENTS
	public static final class_9331<class_9209> field_49646 = register("map_id", new class_9331.Nbt<>() { // MAP_ID
		public class_2520 write(class_9209 v) { return new class_2497(v.comp_2315()); }

		public class_9209 read(class_2520 n, class_7225.class_7874 r) { return new class_9209(number(n).intValue()); }
	});
	public static final class_9331<class_9283> field_49649 = register("firework_explosion", new class_9331.Nbt<>() { // FIREWORK_EXPLOSION
		public class_2520 write(class_9283 v) {
			class_2487 c = new class_2487();
			c.method_10582("shape", v.shape().method_15434());
			if (!v.colors().isEmpty()) c.method_10566("colors", new class_2495(v.colors().toIntArray()));
			if (!v.fadeColors().isEmpty()) c.method_10566("fade_colors", new class_2495(v.fadeColors().toIntArray()));
			if (v.hasTrail()) c.method_10556("has_trail", true);
			if (v.hasTwinkle()) c.method_10556("has_twinkle", true);
			return c;
		}

		public class_9283 read(class_2520 n, class_7225.class_7874 r) {
			class_2487 c = compound(n);
			String shape = c.method_68564("shape", "");
			class_9283.class_1782 type = null;
			for (class_9283.class_1782 t : class_9283.class_1782.values()) if (t.method_15434().equals(shape)) type = t;
			if (type == null) throw new IllegalArgumentException("Unknown firework shape: " + shape);
			return new class_9283(type, ints(c.method_10580("colors")), ints(c.method_10580("fade_colors")),
					c.method_68083("has_trail", 0) != 0, c.method_68083("has_twinkle", 0) != 0);
		}
	});
	public static final class_9331<class_9276> field_49650 = register("bundle_contents", new class_9331.Nbt<>() { // BUNDLE_CONTENTS
		public class_2520 write(class_9276 v) {
			class_2499 l = new class_2499();
			for (class_1799 s : v.stacks()) l.add(class_1799.writeNbt(s));
			return l;
		}

		public class_9276 read(class_2520 n, class_7225.class_7874 r) {
			List<class_1799> stacks = new ArrayList<>();
			for (class_2520 e : list(n)) stacks.add(class_1799.readNbt(e, r));
			return new class_9276(stacks);
		}
	});
	public static final class_9331<class_9296> field_49617 = register("profile", null); // PROFILE
	public static final class_9331<class_9288> field_49622 = register("container", new class_9331.Nbt<>() { // CONTAINER
		public class_2520 write(class_9288 v) {
			class_2499 l = new class_2499();
			List<class_1799> stacks = v.stacks();
			for (int i = 0; i < stacks.size(); i++) {
				if (stacks.get(i).method_7960()) continue;
				class_2487 slot = new class_2487();
				slot.method_10569("slot", i);
				slot.method_10566("item", class_1799.writeNbt(stacks.get(i)));
				l.add(slot);
			}
			return l;
		}

		public class_9288 read(class_2520 n, class_7225.class_7874 r) {
			List<class_1799> stacks = new ArrayList<>();
			for (class_2520 e : list(n)) {
				class_2487 slot = compound(e);
				int i = slot.method_68083("slot", -1);
				if (i < 0 || i > 255) throw new IllegalArgumentException("Invalid slot index: " + i);
				while (stacks.size() <= i) stacks.add(class_1799.field_8037);
				stacks.set(i, class_1799.readNbt(slot.method_10580("item"), r));
			}
			return class_9288.method_57493(stacks);
		}
	});

	private static <T> class_9331<T> register(String id, class_9331.Nbt<T> nbt) {
		return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), new class_9331<>(nbt));
	}

	// --- NBT forms shared by several types ---

	/** NBT forms shared by several types (a holder, so they exist before the fields above use them). */
	private static final class F {
		static final class_9331.Nbt<Integer> INT = new class_9331.Nbt<>() {
			public class_2520 write(Integer v) { return new class_2497(v); }

			public Integer read(class_2520 n, class_7225.class_7874 r) { return number(n).intValue(); }
		};

		static final class_9331.Nbt<class_3902> UNIT = new class_9331.Nbt<>() {
			public class_2520 write(class_3902 v) { return new class_2487(); }

			public class_3902 read(class_2520 n, class_7225.class_7874 r) {
				compound(n);
				return class_3902.field_17274;
			}
		};

		/** Text through the text codec; a plain string reads as literal text. */
		static final class_9331.Nbt<class_2561> TEXT = new class_9331.Nbt<>() {
			@SuppressWarnings({"unchecked", "rawtypes"})
			public class_2520 write(class_2561 v) {
				Optional<?> r = ((Codec) class_8824.field_46597).encodeStart(class_2509.field_11560, v).result();
				return r.isPresent() && r.get() instanceof class_2520 e ? e : new class_2519(v.getString());
			}

			@SuppressWarnings({"unchecked", "rawtypes"})
			public class_2561 read(class_2520 n, class_7225.class_7874 r) {
				Optional<?> t = ((Codec) class_8824.field_46597).parse(class_2509.field_11560, n).result();
				if (t.isPresent() && t.get() instanceof class_2561 text) return text;
				if (n instanceof class_2519 s) return class_2561.method_43470(s.value());
				throw new IllegalArgumentException("Not a text component: " + n);
			}
		};

		/** {"minecraft:sharpness": 5, ...}; ids are looked up in the enchantment registry. */
		static final class_9331.Nbt<class_9304> ENCHANTMENTS = new class_9331.Nbt<>() {
			public class_2520 write(class_9304 v) {
				class_2487 c = new class_2487();
				for (var e : v.method_57539()) {
					e.getKey().method_40230().ifPresent(k -> c.method_10569(k.method_29177().toString(), e.getIntValue()));
				}
				return c;
			}

			public class_9304 read(class_2520 n, class_7225.class_7874 r) {
				class_2487 c = compound(n);
				class_7225<class_1887> lookup = r.method_46762(class_7924.field_41265);
				class_9304.class_9305 b = new class_9304.class_9305(class_9304.field_49385);
				for (String key : c.method_10541()) {
					class_2960 id = class_2960.method_12829(key);
					class_6880.class_6883<class_1887> e = id == null ? null
							: lookup.method_46746(class_5321.method_29179(class_7924.field_41265, id)).orElse(null);
					if (e == null) throw new IllegalArgumentException("Unknown registry key in " + class_7924.field_41265.method_29177() + ": " + key);
					int level = number(c.method_10580(key)).intValue();
					if (level < 1 || level > 255) throw new IllegalArgumentException("Value " + level + " outside of range [1:255]");
					b.method_57547(e, level);
				}
				return b.method_57549();
			}
		};
	}

	private static class_2487 compound(class_2520 n) {
		if (n instanceof class_2487 c) return c;
		throw new IllegalArgumentException("Not a map: " + n);
	}

	private static class_2499 list(class_2520 n) {
		if (n instanceof class_2499 l) return l;
		throw new IllegalArgumentException("Not a list: " + n);
	}

	private static Number number(class_2520 n) {
		return n.method_68659().orElseThrow(() -> new IllegalArgumentException("Not a number: " + n));
	}

	private static String string(class_2520 n) {
		return n.method_68658().orElseThrow(() -> new IllegalArgumentException("Not a string: " + n));
	}

	private static class_2960 id(class_2520 n) {
		String s = string(n);
		class_2960 id = class_2960.method_12829(s);
		if (id == null) throw new IllegalArgumentException("Not a valid resource location: " + s);
		return id;
	}

	private static IntArrayList ints(class_2520 n) {
		IntArrayList out = new IntArrayList();
		if (n instanceof class_2495 a) out.addElements(0, a.value());
		else if (n instanceof class_2499 l) for (class_2520 e : l) out.add(number(e).intValue());
		return out;
	}

	private static <V> class_2499 listOf(List<V> values, java.util.function.Function<V, class_2520> f) {
		class_2499 l = new class_2499();
		for (V v : values) l.add(f.apply(v));
		return l;
	}
}
