// Stand-in for Minecraft's client.render.entity.state.LivingEntityRenderState (plain, see README).
package net.minecraft;

public class class_10042 {
	public float field_53447; // yawDegrees
	public float field_53448; // pitch
	public float field_53450; // limbFrequency
	public float field_53451; // limbAmplitudeMultiplier
}
