// Stand-in for Minecraft's client.render.entity.state.BipedEntityRenderState (plain, see README).
package net.minecraft;

public class class_10034 {
	public boolean field_53410; // isInSneakingPose
	public class_1799 field_53418; // equippedChestStack
	public class_1799 field_53419; // equippedLegsStack
	public class_1799 field_53420; // equippedFeetStack
}
