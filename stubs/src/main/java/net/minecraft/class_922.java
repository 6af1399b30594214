// Stand-in for Minecraft's client.render.entity.LivingEntityRenderer (plain, see README): poses its model and runs its feature layers; nothing is drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>>
		extends class_897<T, S> implements class_3883<S, M> {
	protected M field_4737; // model
	protected final List<class_3887<S, M>> field_4738 = new ArrayList<>(); // features

	protected class_922(class_5617.class_5618 ctx, M model, float shadowRadius) {
		super(ctx);
		this.field_4737 = model;
	}

	/** The living entity's place, age and name label, and its scale (the entity's scale attribute). */
	@Override
	public void method_62354(T entity, S state, float tickDelta) { // updateRenderState
		super.method_62354(entity, state, tickDelta);
		state.baseScale = entity.method_55693();
	}

	public abstract class_2960 method_3976(S state); // getTexture

	@Override
	public M method_4038() { // getModel
		return field_4737;
	}

	protected final boolean method_4046(class_3887<S, M> feature) { // addFeature
		return field_4738.add(feature);
	}

	@Override
	public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) { // render
		// No body rotation or scaling is applied and the model itself is never submitted, as the
		// game's renderer does; only posing and the features run.
		matrices.method_22903();
		field_4737.method_2819(state);
		for (class_3887<S, M> feature : field_4738) {
			feature.method_4199(matrices, queue, state.field_61820, state, state.field_53447, state.field_53448);
		}
		matrices.method_22909();
		super.method_3936(state, matrices, queue, camera);
	}
}
