// Stand-in for Minecraft's client.render.entity.state.LivingEntityRenderState (plain, see README).
package net.minecraft;

public class class_10042 extends class_10017 {
	public float field_53447; // yawDegrees (relative head yaw)
	public float field_53448; // pitch
	public float field_53450; // limbFrequency
	public float field_53451; // limbAmplitudeMultiplier
	public float field_63604; // newer float the F5 mannequin zeroes with the limb values
	public float baseScale = 1f; // host-facing: the entity's scale (the game's baseScale)
}
