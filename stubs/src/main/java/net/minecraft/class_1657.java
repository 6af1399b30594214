// Stand-in for Minecraft's net.minecraft.entity.player.PlayerEntity (plain, see README).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_11890 {
	private final GameProfile gameProfile;
	private final class_1661 inventory;
	private final class_1656 abilities = new class_1656();
	public final class_1723 field_7498; // playerScreenHandler
	public class_1703 field_7512; // currentScreenHandler
	/** Host-facing: the answer of method_68878, a newer boolean game-mode check (false unless set). */
	public boolean gameModeCheck;

	protected class_1657(class_1937 world, GameProfile profile) {
		super(class_1299.field_6097, world);
		this.gameProfile = profile;
		this.uuid = profile.id();
		this.inventory = new class_1661(this);
		this.field_7498 = new class_1723(inventory, world != null && !world.method_8608(), this);
		this.field_7512 = field_7498;
	}

	public GameProfile method_7334() { return gameProfile; } // getGameProfile
	public class_1661 method_31548() { return inventory; } // getInventory
	public class_1656 method_31549() { return abilities; } // getAbilities
	public boolean method_68878() { return gameModeCheck; } // newer boolean game-mode check (from its callers)

	/** The default block interaction range of a player. */
	public double method_55754() { return 4.5; } // getBlockInteractionRange

	public boolean method_7305(class_2680 state) { // canHarvest
		return !state.method_29291() || inventory.method_7391().method_7951(state);
	}

	@Override
	public class_1799 method_6118(class_1304 slot) { // getEquippedStack
		return slot == class_1304.field_6173 ? inventory.method_7391() : super.method_6118(slot);
	}

	@Override
	public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
		if (slot == class_1304.field_6173) inventory.method_5447(inventory.method_67532(), stack);
		else super.method_5673(slot, stack);
	}

	public void method_7346() { field_7512 = field_7498; } // closeHandledScreen

	public void method_23669() { gliding = true; } // startGliding
	public void method_23670() { gliding = false; } // stopGliding

	public void method_7353(class_2561 message, boolean overlay) { } // sendMessage

	@Override public class_2561 method_5477() { return class_2561.method_43470(gameProfile.name()); } // getName
	@Override public String method_5820() { return gameProfile.name(); } // getNameForScoreboard

	@Override
	public class_2561 method_5476() { // getDisplayName
		class_268 team = world == null ? null : world.method_8428().method_1164(method_5820());
		// Only the team decoration is applied. The game's player name also carries a hover that
		// shows the player, a click that suggests a "/tell" command, and the name as insertion
		// text.
		return class_268.method_1142(team, method_5477());
	}
}
