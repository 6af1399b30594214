// Stand-in for Minecraft's client.render.entity.PlayerEntityRenderer (plain, see README).
package net.minecraft;

public class class_1007 extends class_922<class_1309, class_10055, class_591> {
	private static final class_5601 PLAYER = new class_5601(class_2960.method_60656("player"), "main");
	private static final class_5601 PLAYER_SLIM = new class_5601(class_2960.method_60656("player_slim"), "main");

	public class_1007(class_5617.class_5618 ctx, boolean slim) {
		super(ctx, new class_591(ctx.method_32167(slim ? PLAYER_SLIM : PLAYER), slim), 0.5f);
	}

	@Override
	public void method_62354(class_1309 entity, class_10055 state, float tickDelta) { // updateRenderState (a player's, below)
		method_62604((class_11890) entity, state, tickDelta);
	}

	/** The entity's place, age, name label and id, and copies of the armour it wears. */
	public void method_62604(class_11890 entity, class_10055 state, float tickDelta) { // updateRenderState (player)
		super.method_62354(entity, state, tickDelta);
		state.field_53528 = entity.method_5628();
		state.skinTextures = ((class_742) entity).method_52814();
		state.field_55309 = entity.method_6118(class_1304.field_6169).method_7972();
		state.field_53418 = entity.method_6118(class_1304.field_6174).method_7972();
		state.field_53419 = entity.method_6118(class_1304.field_6172).method_7972();
		state.field_53420 = entity.method_6118(class_1304.field_6166).method_7972();
	}

	@Override
	public class_2960 method_3976(class_10055 state) { // getTexture (the skin's)
		return state.skinTextures.comp_1626().comp_3627();
	}

	/** Another player's name shows, not the camera's own nor an invisible one's. */
	@Override
	protected boolean hasLabel(class_1309 entity) {
		return entity != class_310.method_1551().method_1560() && !entity.method_5767();
	}

	protected void method_4212(class_10055 state, class_4587 matrices, float bodyYaw, float baseHeight) { // setupTransforms
		// Only the body yaw turn is applied; the game also turns dying, sleeping, gliding and
		// swimming entities here.
		matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - bodyYaw));
	}
}
