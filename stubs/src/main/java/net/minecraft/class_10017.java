// Stand-in for Minecraft's client.render.entity.state.EntityRenderState (plain, see README): the values a renderer extracts from an entity.
package net.minecraft;

public class class_10017 {
	public double field_53325; // x
	public double field_53326; // y
	public double field_53327; // z
	public float field_53328; // age
	public float field_53330; // height
	public double field_53332; // squaredDistanceToCamera
	public boolean field_53334; // sneaking
	public int field_61820; // light (packed)
	public class_2561 field_53337; // displayName
	public class_243 field_53338; // nameLabelPos
}
