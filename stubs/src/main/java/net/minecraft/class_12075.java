// Stand-in for Minecraft's client.render.state.CameraRenderState (plain, see README): the camera values a frame's renderers read.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
	public Quaternionf field_63081 = new Quaternionf(); // orientation
}
