// Stand-in for Minecraft's net.minecraft.item.ItemStack (plain, see README).
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/** An item, a count and the changes to the item's default components. */
public final class class_1799 implements class_9322 {
	/** Stacks as NBT: {id:"minecraft:stone",count:2,components:{...}}; an empty stack can't be encoded. */
	public static final Codec<class_1799> field_24671 = new Codec<>() { // CODEC
		@Override
		public <T> DataResult<T> encode(class_1799 input, DynamicOps<T> ops, T prefix) {
			if (input.method_7960()) return DataResult.error(() -> "Item must not be minecraft:air");
			try {
				return DataResult.success(class_9326.fromNbt(ops, writeNbt(input)));
			} catch (RuntimeException e) {
				return DataResult.error(() -> String.valueOf(e.getMessage()));
			}
		}

		@Override
		public <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
			try {
				return DataResult.success(Pair.of(readNbt(class_9326.toNbt(ops, input), class_9326.registries(ops)), ops.empty()));
			} catch (RuntimeException e) {
				return DataResult.error(() -> String.valueOf(e.getMessage()));
			}
		}

		@Override
		public String toString() {
			return "ItemStack";
		}
	};

	/** Like {@link #field_24671}, but an empty stack is an empty map. */
	public static final Codec<class_1799> field_49266 = new Codec<>() { // OPTIONAL_CODEC
		@Override
		public <T> DataResult<T> encode(class_1799 input, DynamicOps<T> ops, T prefix) {
			return input.method_7960() ? DataResult.success(ops.emptyMap()) : field_24671.encode(input, ops, prefix);
		}

		@Override
		public <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
			class_2520 nbt = class_9326.toNbt(ops, input);
			if (nbt instanceof class_2487 c && c.method_33133()) return DataResult.success(Pair.of(field_8037, input));
			return field_24671.decode(ops, input);
		}

		@Override
		public String toString() {
			return "ItemStack (optional)";
		}
	};

	public static final class_1799 field_8037 = new class_1799(); // EMPTY

	private final class_1792 item;
	private int count;
	private final Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();

	private class_1799() {
		this.item = null;
		this.count = 0;
	}

	public class_1799(class_1935 item) {
		this(item, 1);
	}

	public class_1799(class_1935 item, int count) {
		this.item = item.method_8389();
		this.count = count;
	}

	public class_1799(class_6880<class_1792> entry) {
		this(entry.comp_349(), 1);
	}

	public class_1799(class_6880<class_1792> entry, int count) {
		this(entry.comp_349(), count);
	}

	// --- item and count ---

	public boolean method_7960() { // isEmpty
		return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
	}

	public class_1792 method_7909() { // getItem
		return method_7960() ? class_1802.field_8162 : item;
	}

	public boolean method_31574(class_1792 item) { // isOf
		return method_7909() == item;
	}

	public boolean method_31573(class_6862<class_1792> tag) { // isIn
		return method_7909().method_40131().method_40220(tag);
	}

	public int method_7947() { return method_7960() ? 0 : count; } // getCount

	public void method_7939(int count) { // setCount
		if (this != field_8037) this.count = count;
	}

	public void method_7933(int amount) { method_7939(count + amount); } // increment

	public void method_7934(int amount) { method_7939(count - amount); } // decrement

	public int method_7914() { return method_58695(class_9334.field_50071, 1); } // getMaxCount

	// --- damage ---

	public boolean method_7963() { // isDamageable
		return method_57826(class_9334.field_50072) && !method_57826(class_9334.field_49630) && method_57826(class_9334.field_49629);
	}

	private boolean method_7986() { return method_7963() && method_7919() > 0; } // isDamaged

	public int method_7936() { return method_58695(class_9334.field_50072, 0); } // getMaxDamage

	public int method_7919() { // getDamage
		return Math.max(0, Math.min(method_58695(class_9334.field_49629, 0), method_7936()));
	}

	// --- components ---

	@Override
	public class_9323 method_57353() { // getComponents
		class_9323 base = method_58658();
		return new class_9323() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T method_58694(class_9331<? extends T> type) {
				Optional<?> change = changes.get(type);
				return change != null ? (T) change.orElse(null) : base.method_58694(type);
			}

			@Override
			public Set<class_9331<?>> method_57831() {
				Set<class_9331<?>> types = new HashSet<>(base.method_57831());
				changes.forEach((type, value) -> {
					if (value.isPresent()) types.add(type);
					else types.remove(type);
				});
				return types;
			}
		};
	}

	public class_9323 method_58658() { // getDefaultComponents
		return method_7960() ? class_9323.field_49584 : item.method_57347();
	}

	@SuppressWarnings("unchecked")
	public <T> T method_57379(class_9331<T> type, T value) { // set
		if (this == field_8037) return null;
		T old = method_58694(type);
		T base = (T) method_58658().method_58694(type);
		if (Objects.equals(value, base)) changes.remove(type);
		else changes.put(type, Optional.ofNullable(value));
		return old;
	}

	public <T> T method_57381(class_9331<? extends T> type) { // remove
		T old = method_58694(type);
		if (this == field_8037) return old;
		if (method_58658().method_57832(type)) changes.put(type, Optional.empty());
		else changes.remove(type);
		return old;
	}

	public class_9326 method_57380() { // getComponentChanges
		return changes.isEmpty() ? class_9326.field_49588 : new class_9326(changes);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void method_57366(class_9326 changes) { // applyUnvalidatedChanges
		changes.changes().forEach((type, value) -> {
			if (value.isPresent()) method_57379((class_9331) type, value.get());
			else method_57381(type);
		});
	}

	// --- name, rarity, glint ---

	public class_2561 method_7964() { // getName
		class_2561 custom = method_58694(class_9334.field_49631);
		return custom != null ? custom : method_63693();
	}

	private class_2561 method_63693() { // getItemName
		return method_58695(class_9334.field_50239, method_7909().method_63680());
	}

	private class_2561 method_7954() { // getFormattedName
		class_5250 text = class_2561.method_43473().method_10852(method_7964()).method_27692(method_7932().method_58413());
		if (method_57826(class_9334.field_49631)) text.method_27692(class_124.field_1056);
		return text;
	}

	public class_1814 method_7932() { // getRarity
		class_1814 rarity = method_58695(class_9334.field_50073, class_1814.field_8906);
		if (!method_7942()) return rarity;
		return switch (rarity) {
			case field_8906, field_8907 -> class_1814.field_8903;
			case field_8903 -> class_1814.field_8904;
			default -> rarity;
		};
	}

	public boolean method_7942() { // hasEnchantments
		return !method_58695(class_9334.field_49633, class_9304.field_49385).method_57543();
	}

	public boolean method_7958() { // hasGlint
		Boolean override = method_58694(class_9334.field_49641);
		return override != null ? override : method_7909().method_7886(this);
	}

	public float method_7924(class_2680 state) { // getMiningSpeedMultiplier
		class_9424 tool = method_58694(class_9334.field_50077);
		return tool != null ? tool.method_58425(state) : 1.0f;
	}

	public boolean method_7951(class_2680 state) { // isSuitableFor
		class_9424 tool = method_58694(class_9334.field_50077);
		return tool != null && tool.method_58424(state);
	}

	public Optional<class_5632> method_32347() { // getTooltipData
		if (method_58695(class_9334.field_56400, class_10712.field_56318).comp_3600()) return Optional.empty();
		return method_7909().method_32346(this);
	}

	// --- tooltip ---

	public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) { // getTooltip
		class_10712 display = method_58695(class_9334.field_56400, class_10712.field_56318);
		if (!type.method_47370() && display.comp_3600()) return List.of();
		List<class_2561> lines = new ArrayList<>();
		// Only the name, container, enchantment, lore, unbreakable and advanced lines are built
		// here. The game's tooltip also lists attribute modifiers and the lines that other
		// components add.
		lines.add(method_7954());
		class_9288 container = method_58694(class_9334.field_49622);
		if (container != null && display.method_67214(class_9334.field_49622)) {
			int shown = 0, more = 0;
			for (class_1799 s : container.method_59714()) {
				if (shown < 5) {
					lines.add(class_2561.method_43469("item.container.item_count", new Object[] {s.method_7964(), s.method_7947()}));
					shown++;
				} else {
					more++;
				}
			}
			if (more > 0) lines.add(class_2561.method_43469("item.container.more_items", new Object[] {more}).method_27692(class_124.field_1056));
		}
		for (class_9331<class_9304> key : List.of(class_9334.field_49643, class_9334.field_49633)) {
			if (!display.method_67214(key)) continue;
			for (var e : method_58695(key, class_9304.field_49385).method_57539()) lines.add(class_1887.method_8179(e.getKey(), e.getIntValue()));
		}
		class_9290 lore = method_58694(class_9334.field_49632);
		if (lore != null && display.method_67214(class_9334.field_49632)) lines.addAll(lore.comp_2401());
		if (method_57826(class_9334.field_49630) && display.method_67214(class_9334.field_49630)) {
			lines.add(class_2561.method_43471("item.unbreakable").method_27692(class_124.field_1078));
		}
		if (type.method_8035()) {
			if (method_7986() && display.method_67214(class_9334.field_49629)) {
				lines.add(class_2561.method_43469("item.durability", new Object[] {method_7936() - method_7919(), method_7936()}));
			}
			lines.add(class_2561.method_43470(class_7923.field_41178.method_10221(method_7909()).toString()).method_27692(class_124.field_1063));
			int n = method_57353().method_57830();
			if (n > 0) lines.add(class_2561.method_43469("item.components", new Object[] {n}).method_27692(class_124.field_1063));
		}
		// Fabric API's hook at the end of getTooltip
		ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
		return lines;
	}

	// --- copies ---

	public class_1799 method_7972() { // copy
		if (method_7960()) return field_8037;
		class_1799 c = new class_1799(item, count);
		c.changes.putAll(changes);
		return c;
	}

	public class_1799 method_46651(int count) { // copyWithCount
		if (method_7960()) return field_8037;
		class_1799 c = method_7972();
		c.method_7939(count);
		return c;
	}

	// --- comparisons ---

	public static boolean method_7984(class_1799 a, class_1799 b) { // areItemsEqual
		return a.method_31574(b.method_7909());
	}

	public static boolean method_31577(class_1799 a, class_1799 b) { // areItemsAndComponentsEqual
		if (!a.method_31574(b.method_7909())) return false;
		if (a.method_7960() && b.method_7960()) return true;
		return a.method_57380().equals(b.method_57380());
	}

	public static boolean method_7973(class_1799 a, class_1799 b) { // areEqual
		if (a == b) return true;
		return a.method_7947() == b.method_7947() && method_31577(a, b);
	}

	public static int method_57355(class_1799 stack) { // hashCode
		if (stack == null || stack.method_7960()) return 0;
		return 31 * stack.method_7909().hashCode() + stack.method_57380().hashCode();
	}

	/** Host-facing: two lists of stacks equal stack by stack (the game's stacksEqual). */
	public static boolean stacksEqual(List<class_1799> a, List<class_1799> b) {
		if (a.size() != b.size()) return false;
		for (int i = 0; i < a.size(); i++) if (!method_7973(a.get(i), b.get(i))) return false;
		return true;
	}

	/** Host-facing: a hash of a list of stacks that agrees with {@link #stacksEqual} (the game's listHashCode). */
	public static int listHashCode(List<class_1799> stacks) {
		int h = 1;
		for (class_1799 s : stacks) h = 31 * h + method_57355(s);
		return h;
	}

	@Override
	public String toString() {
		return method_7947() + " " + method_7909();
	}

	// --- NBT form, shared with the container and bundle components ---

	static class_2487 writeNbt(class_1799 stack) {
		if (stack.method_7960()) throw new IllegalArgumentException("Item must not be minecraft:air");
		class_2487 c = new class_2487();
		c.method_10582("id", class_7923.field_41178.method_10221(stack.item).toString());
		c.method_10569("count", stack.count);
		class_2487 comps = stack.method_57380().toNbt();
		if (!comps.method_33133()) c.method_10566("components", comps);
		return c;
	}

	static class_1799 readNbt(class_2520 nbt, class_7225.class_7874 registries) {
		if (!(nbt instanceof class_2487 c)) throw new IllegalArgumentException("Not a map: " + nbt);
		class_2960 id = class_2960.method_12829(c.method_68564("id", ""));
		class_1792 item = id == null || !class_7923.field_41178.method_10250(id) ? null : class_7923.field_41178.method_63535(id);
		if (item == null) throw new IllegalArgumentException("Unknown item: " + c.method_10580("id"));
		if (item == class_1802.field_8162) throw new IllegalArgumentException("Item must not be minecraft:air");
		int count = c.method_68083("count", 1);
		if (count < 1 || count > 99) throw new IllegalArgumentException("Value " + count + " outside of range [1:99]");
		class_1799 stack = new class_1799(item, count);
		if (c.method_10545("components")) stack.method_57366(class_9326.fromNbt(c.method_10580("components"), registries));
		return stack;
	}
}
