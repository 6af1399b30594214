// Stand-in for Minecraft's client.render.entity.model.BipedEntityModel (plain, see README): head, body, arms and legs of a biped.
package net.minecraft;

public class class_572<T extends class_10034> extends class_583<T> {
	public final class_630 field_3398; // head
	public final class_630 field_3391; // body
	public final class_630 field_3401; // rightArm
	public final class_630 field_27433; // leftArm
	public final class_630 field_3392; // rightLeg
	public final class_630 field_3397; // leftLeg

	public class_572(class_630 root) {
		super(root);
		this.field_3398 = root.method_32086("head");
		this.field_3391 = root.method_32086("body");
		this.field_3401 = root.method_32086("right_arm");
		this.field_27433 = root.method_32086("left_arm");
		this.field_3392 = root.method_32086("right_leg");
		this.field_3397 = root.method_32086("left_leg");
	}

	@Override
	public void method_2819(T state) { // setAngles
		method_17087(state);
	}

	/** Layer pose, then the head turned by the state's head yaw and pitch (degrees). */
	public void method_17087(T state) { // setAngles (biped)
		// Only the head turns here; Minecraft also swings the arms and legs and poses the body for
		// sneaking, riding and held items.
		super.method_2819(state);
		field_3398.field_3675 = state.field_53447 * (float) (Math.PI / 180.0);
		field_3398.field_3654 = state.field_53448 * (float) (Math.PI / 180.0);
	}
}
