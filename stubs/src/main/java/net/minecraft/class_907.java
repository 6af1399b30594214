// Stand-in for Minecraft's client.render.entity.GuardianEntityRenderer (plain, see README).
package net.minecraft;

public class class_907 extends class_922<class_1577, class_10031, class_583<class_10031>> {
	private static final class_5601 GUARDIAN = new class_5601(class_2960.method_60656("guardian"), "main");
	private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/guardian.png");

	public class_907(class_5617.class_5618 ctx) {
		this(ctx, 0.5f, GUARDIAN);
	}

	protected class_907(class_5617.class_5618 ctx, float shadowRadius, class_5601 layer) {
		super(ctx, new class_583<class_10031>(ctx.method_32167(layer)) { }, shadowRadius);
	}

	public class_2960 method_3976(class_10031 state) { // getTexture
		return TEXTURE;
	}

	/**
	 * Goes straight to the living-entity render, so no beam toward the guardian's target is drawn,
	 * unlike the game's guardian renderer.
	 */
	@Override
	public void method_3936(class_10031 state, class_4587 matrices, class_11659 queue, class_12075 camera) { // render
		method_3977(state, matrices, queue, camera);
	}

	public void method_3977(class_10031 state, class_4587 matrices, class_11659 queue, class_12075 camera) { // render (guardian)
		super.method_3936(state, matrices, queue, camera);
	}

	/** One beam vertex (the beam's colour comes from r, g, b). */
	public static void method_23173(class_4588 consumer, class_4587.class_4665 entry, float x, float y, float z,
			int red, int green, int blue, float u, float v) { // vertex
		consumer.method_56824(entry, x, y, z).method_1336(red, green, blue, 255).method_22913(u, v)
				.method_22922(class_4608.field_21444).method_60803(0xF000F0).method_60831(entry, 0f, 1f, 0f);
	}
}
