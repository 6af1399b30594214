// Stand-in for Minecraft's entity.player.PlayerEntity (plain, see README).
package net.minecraft;

public class class_1657 {
	public class_1723 field_7498; // playerScreenHandler
	public class_1703 field_7512; // currentScreenHandler
	public class_1661 method_31548() { return null; } // getInventory
	public class_1656 method_31549() { return null; } // getAbilities
	public double method_55754() { return (double) 0; } // getBlockInteractionRange
	public boolean method_7305(class_2680 a0) { return false; } // canHarvest
	public com.mojang.authlib.GameProfile method_7334() { return null; } // getGameProfile
	public void method_7346() { } // closeHandledScreen
	public void method_7353(class_2561 a0, boolean a1) { } // sendMessage
}
