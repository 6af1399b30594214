// Stand-in for Minecraft's client.render.entity.state.BipedEntityRenderState (plain, see README).
package net.minecraft;

public class class_10034 extends class_10426 {
	public boolean field_53410; // isInSneakingPose
	public class_1799 field_55309 = class_1799.field_8037; // equippedHeadStack
	public class_1799 field_53418 = class_1799.field_8037; // equippedChestStack
	public class_1799 field_53419 = class_1799.field_8037; // equippedLegsStack
	public class_1799 field_53420 = class_1799.field_8037; // equippedFeetStack
}
