// Stand-in for Minecraft's client.render.entity.model.PlayerEntityModel (plain, see README).
package net.minecraft;

public class class_591 extends class_572<class_10055> {
	private final boolean thinArms;

	public class_591(class_630 root, boolean thinArms) {
		super(root);
		this.thinArms = thinArms;
	}

	@Override
	public void method_2819(class_10055 state) { // setAngles
		method_62110(state);
	}

	public void method_62110(class_10055 state) { // setAngles (player)
		method_17087(state);
	}

	/** Moves the stack onto the given arm, as a held item is placed. */
	public void method_72859(class_10055 state, class_1306 arm, class_4587 matrices) { // setArmAngle
		class_630 part = arm == class_1306.field_6183 ? field_3401 : field_27433;
		float shift = thinArms ? (arm == class_1306.field_6183 ? 0.5f : -0.5f) : 0f;
		part.field_3657 += shift;
		part.method_22703(matrices);
		part.field_3657 -= shift;
	}
}
