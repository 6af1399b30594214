// Stand-in for Minecraft's client.render.entity.ElderGuardianEntityRenderer (plain, see README).
package net.minecraft;

public class class_893 extends class_907 {
	private static final class_5601 ELDER_GUARDIAN = new class_5601(class_2960.method_60656("elder_guardian"), "main");
	private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/guardian_elder.png");

	public class_893(class_5617.class_5618 ctx) {
		super(ctx, 1.2f, ELDER_GUARDIAN);
	}

	@Override
	public class_2960 method_3976(class_10031 state) { // getTexture
		return TEXTURE;
	}
}
