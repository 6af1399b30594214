// Stand-in for Minecraft's sound.SoundEvents (plain, see README).
package net.minecraft;

/**
 * The sound events the mod uses, each registered under its id in the sound event registry
 * ({@code class_7923.field_41172}) when this class is initialised, as Minecraft does. Some are registry entries
 * (references), as in Minecraft. The readable names are not in the name table; ids marked "inferred" were
 * chosen from how the mod uses the sound.
 */
public class class_3417 {
	public static final class_3414 field_14545 = register("block.enchantment_table.use"); // (inferred)
	public static final class_3414 field_14572 = register("item.elytra.flying");
	public static final class_3414 field_14574 = register("block.stone.place"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_14581 = registerReference("item.armor.equip_leather");
	public static final class_3414 field_14600 = register("entity.arrow.shoot");
	public static final class_6880.class_6883<class_3414> field_14622 = registerReference("block.note_block.pling");
	public static final class_6880.class_6883<class_3414> field_14624 = registerReference("block.note_block.bass");
	public static final class_3414 field_14625 = register("entity.player.attack.weak"); // (inferred)
	public static final class_3414 field_14627 = register("entity.experience_orb.pickup");
	public static final class_3414 field_14628 = register("entity.player.attack.nodamage"); // (inferred)
	public static final class_3414 field_14658 = register("block.stone.hit"); // (inferred)
	public static final class_3414 field_14694 = register("entity.slime.jump"); // (inferred)
	public static final class_3414 field_14699 = register("entity.snowball.throw"); // (inferred)
	public static final class_3414 field_14702 = register("entity.firework_rocket.launch");
	public static final class_3414 field_14703 = register("block.beacon.activate");
	public static final class_3414 field_14706 = register("entity.player.attack.sweep");
	public static final class_6880.class_6883<class_3414> field_14708 = registerReference("block.note_block.snare");
	public static final class_3414 field_14709 = register("ui.toast.challenge_complete");
	public static final class_3414 field_14718 = register("block.piston.extend"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_14725 = registerReference("block.note_block.chime");
	public static final class_3414 field_14733 = register("entity.player.attack.crit"); // (inferred)
	public static final class_3414 field_14738 = register("block.portal.ambient"); // (inferred)
	public static final class_3414 field_14741 = register("entity.cat.purr"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_14776 = registerReference("block.note_block.xylophone");
	public static final class_6880.class_6883<class_3414> field_14793 = registerReference("block.note_block.bell");
	public static final class_3414 field_14800 = register("entity.firework_rocket.twinkle");
	public static final class_3414 field_14808 = register("entity.zombie.attack_wooden_door"); // (inferred)
	public static final class_3414 field_14815 = register("entity.villager.yes"); // (inferred)
	public static final class_3414 field_14818 = register("entity.player.swim"); // (inferred)
	public static final class_3414 field_14833 = register("entity.item.break"); // (inferred)
	public static final class_3414 field_14840 = register("entity.player.attack.strong"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_14862 = registerReference("item.armor.equip_iron"); // (inferred)
	public static final class_3414 field_14865 = register("entity.lightning_bolt.impact");
	public static final class_6880.class_6883<class_3414> field_14869 = registerReference("item.armor.equip_elytra"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_14883 = registerReference("item.armor.equip_generic"); // (inferred)
	public static final class_3414 field_14891 = register("block.beacon.power_select");
	public static final class_6880.class_6883<class_3414> field_14903 = registerReference("block.note_block.guitar");
	public static final class_3414 field_14921 = register("block.grass.step"); // (inferred)
	public static final class_3414 field_14928 = register("entity.player.hurt"); // (inferred)
	public static final class_3414 field_14956 = register("entity.lightning_bolt.thunder");
	public static final class_3414 field_14962 = register("block.lever.click"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_14989 = registerReference("block.note_block.flute");
	public static final class_3414 field_15008 = register("entity.villager.no");
	public static final class_3414 field_15013 = register("entity.player.attack.knockback"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_15015 = registerReference("ui.button.click");
	public static final class_3414 field_15018 = register("entity.ender_dragon.flap"); // (inferred)
	public static final class_3414 field_15026 = register("block.stone.break"); // (inferred)
	public static final class_3414 field_15037 = register("block.gravel.break"); // (inferred)
	public static final class_3414 field_15045 = register("block.beacon.ambient");
	public static final class_6880.class_6883<class_3414> field_15047 = registerReference("block.note_block.basedrum");
	public static final class_3414 field_15057 = register("block.anvil.land"); // (inferred)
	public static final class_3414 field_15075 = register("entity.generic.hurt"); // (inferred)
	public static final class_3414 field_15076 = register("entity.panda.sneeze"); // (inferred)
	public static final class_3414 field_15079 = register("entity.tnt.primed"); // (inferred)
	public static final class_3414 field_15082 = register("block.iron_door.open"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_15114 = registerReference("block.note_block.harp");
	public static final class_3414 field_15131 = register("block.iron_door.close"); // (inferred)
	public static final class_3414 field_15139 = register("entity.villager.hurt"); // (inferred)
	public static final class_3414 field_15148 = register("entity.slime.squish"); // (inferred)
	public static final class_3414 field_15150 = register("block.anvil.place"); // (inferred)
	public static final class_3414 field_15151 = register("entity.arrow.hit"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_15152 = registerReference("entity.generic.explode");
	public static final class_3414 field_15175 = register("entity.villager.ambient"); // (inferred)
	public static final class_3414 field_15188 = register("entity.firework_rocket.large_blast");
	public static final class_3414 field_15192 = register("entity.zombie.hurt"); // (inferred)
	public static final class_3414 field_15193 = register("entity.evoker.cast_spell"); // (inferred)
	public static final class_3414 field_15195 = register("entity.player.levelup");
	public static final class_6880.class_6883<class_3414> field_15204 = registerReference("block.note_block.hat");
	public static final class_3414 field_15211 = register("block.stone_button.click_on"); // (inferred)
	public static final class_3414 field_15224 = register("entity.arrow.hit_player"); // (inferred)
	public static final class_3414 field_15226 = register("block.wool.place"); // (inferred)
	public static final class_3414 field_17481 = register("item.book.page_turn"); // (inferred)
	public static final class_3414 field_18056 = register("entity.fox.ambient"); // (inferred)
	public static final class_3414 field_18062 = register("entity.fox.sleep"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_18308 = registerReference("block.note_block.iron_xylophone");
	public static final class_6880.class_6883<class_3414> field_18309 = registerReference("block.note_block.cow_bell");
	public static final class_6880.class_6883<class_3414> field_18310 = registerReference("block.note_block.didgeridoo");
	public static final class_6880.class_6883<class_3414> field_18311 = registerReference("block.note_block.bit");
	public static final class_6880.class_6883<class_3414> field_18312 = registerReference("block.note_block.banjo");
	public static final class_3414 field_19149 = register("entity.player.burp"); // (inferred)
	public static final class_3414 field_19153 = register("entity.witch.celebrate"); // (inferred)
	public static final class_3414 field_20613 = register("entity.generic.drink"); // (inferred)
	public static final class_3414 field_20614 = register("entity.generic.eat"); // (inferred)
	public static final class_6880.class_6883<class_3414> field_21866 = registerReference("item.armor.equip_netherite"); // (inferred)
	public static final class_3414 field_26980 = register("block.amethyst_block.chime"); // (inferred)
	public static final class_3414 field_38068 = register("entity.warden.heartbeat"); // (inferred)
	public static final class_3414 field_38366 = register("entity.allay.ambient_without_item"); // (inferred)
	public static final class_3414 field_38371 = register("entity.allay.ambient_with_item"); // (inferred)
	public static final class_3414 field_43154 = register("block.conduit.ambient"); // (inferred)
	public static final class_3414 field_47195 = register("entity.breeze.shoot"); // (inferred)
	public static final class_3414 field_49785 = register("item.mace.smash_air"); // (inferred)
	public static final class_3414 field_49924 = register("item.mace.smash_ground_heavy"); // (inferred)

	/**
	 * Only the sound events listed in this class are registered, while Minecraft registers every
	 * sound event, so looking up any other id in the sound event registry finds nothing.
	 */
	private static class_3414 register(String id) {
		class_2960 key = class_2960.method_60656(id);
		return class_2378.method_10230(class_7923.field_41172, key, class_3414.method_47908(key));
	}

	private static class_6880.class_6883<class_3414> registerReference(String id) {
		class_2960 key = class_2960.method_60656(id);
		return class_2378.method_47985(class_7923.field_41172, key, class_3414.method_47908(key));
	}
}
