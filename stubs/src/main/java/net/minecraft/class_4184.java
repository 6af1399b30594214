// Stand-in for Minecraft's client.render.Camera (plain, see README): holds the camera position and rotation the host sets.
package net.minecraft;

public class class_4184 {
	private class_243 pos = new class_243(0, 0, 0);
	private float yaw;
	private float pitch;

	public class_243 method_71156() { // getCameraPos
		return pos;
	}

	public float method_19329() { // getPitch
		return pitch;
	}

	public float method_19330() { // getYaw
		return yaw;
	}

	public void method_19325(float yaw, float pitch) { // setRotation (host sets it)
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public void method_19322(class_243 pos) { // setPos (host sets it)
		this.pos = pos;
	}
}
