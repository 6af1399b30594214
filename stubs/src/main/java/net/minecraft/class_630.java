// Stand-in for Minecraft's client.model.ModelPart (plain, see README): pose values, cuboids and named children of a baked model part.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class class_630 {
	public float field_3657; // pivotX
	public float field_3656; // pivotY
	public float field_3655; // pivotZ
	public float field_3654; // pitch
	public float field_3675; // yaw
	public float field_3674; // roll
	public boolean field_3665 = true; // visible
	private final List<class_628> cuboids;
	private final Map<String, class_630> children;
	private class_5603 defaultTransform = class_5603.method_32090(0f, 0f, 0f);

	public class_630(List<class_628> cuboids, Map<String, class_630> children) {
		this.cuboids = cuboids;
		this.children = children;
	}

	public class_5603 method_32084() { // getTransform
		return class_5603.method_32091(field_3657, field_3656, field_3655, field_3654, field_3675, field_3674);
	}

	public void method_32085(class_5603 t) { // setTransform
		field_3657 = t.pivotX;
		field_3656 = t.pivotY;
		field_3655 = t.pivotZ;
		field_3654 = t.pitch;
		field_3675 = t.yaw;
		field_3674 = t.roll;
	}

	/** Sets the pose this part returns to on every reset, and poses it there now. */
	void setDefaultPose(class_5603 t) {
		defaultTransform = t;
		method_32085(t);
	}

	/** Puts this part and all below it back to their default pose (the layer's transform). */
	void resetPose() {
		method_32085(defaultTransform);
		for (class_630 child : children.values()) child.resetPose();
	}

	public class_630 method_32086(String name) { // getChild
		class_630 child = children.get(name);
		if (child == null) throw new NoSuchElementException("Can't find part " + name);
		return child;
	}

	/**
	 * Unlike Minecraft's ModelPart, which after rotating also scales the stack by the part's x, y
	 * and z scale, this stub has no scale fields and only translates and rotates.
	 */
	public void method_22703(class_4587 matrices) { // rotate: moves the stack to this part's pivot and rotation
		matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
		if (field_3654 != 0f || field_3675 != 0f || field_3674 != 0f) {
			matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
		}
	}

	/** Stand-in for net/minecraft/client/model/ModelPart$Cuboid: one box of a part, in pixels. */
	public static final class class_628 {
		final int u, v;
		final float minX, minY, minZ, sizeX, sizeY, sizeZ;

		class_628(int u, int v, float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ) {
			this.u = u;
			this.v = v;
			this.minX = minX;
			this.minY = minY;
			this.minZ = minZ;
			this.sizeX = sizeX;
			this.sizeY = sizeY;
			this.sizeZ = sizeZ;
		}
	}
}
