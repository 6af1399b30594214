// Stand-in for Minecraft's client.render.WorldRenderer (plain, see README): draws the client world's entities through their renderers, printed ("[drawn] TYPE X Y Z texture=ID scale=S", "[label] "TEXT" dy=N"); the target of the mod's WorldRendererMixin.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_761 {
	/** The entity models as the game loads them: the layers registered with Fabric's model layer registry, every other layer a biped's six parts. */
	private static final class_5617.class_5618 MODELS = new class_5617.class_5618(layer -> {
		EntityModelLayerRegistry.TexturedModelDataProvider registered = EntityModelLayerRegistry.registered().get(layer);
		if (registered != null) return registered.createModelData();
		class_5609 data = new class_5609();
		for (String part : List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg"))
			data.method_32111().method_32117(part, class_5606.method_32108(), class_5603.method_32090(0f, 0f, 0f));
		return class_5607.method_32110(data, 64, 64);
	});
	/** Each entity type's renderer, made once as the game's entity render dispatcher does: the factory registered with Fabric's renderer registry, else a player's, another living entity's (its texture named after the type), a plain one. */
	@SuppressWarnings("rawtypes")
	private final Map<class_1299<?>, class_897> renderers = new HashMap<>();
	/** The label queue: each submitted name label is printed. */
	private final class_11659 queue = new class_11659() {
		@Override
		public void method_73482(class_4587 matrices, class_243 pos, int yOffset, class_2561 text, boolean notSneaking,
				int light, double squaredDistanceToCamera, class_12075 camera) { // submitLabel
			System.out.println("[label] \"" + text.getString() + "\" dy=" + yOffset);
		}
	};

	/** Renders the world: each entity of the client world (the camera's own only in third person) its renderer draws, with its name label. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void method_22710() { // render
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		class_243 cam = mc.field_1773.method_19418().method_71156();
		class_4604 frustum = new class_4604();
		class_12075 camera = new class_12075();
		for (class_1297 e : mc.field_1687.method_18112()) {
			if (e == mc.method_1560() && mc.field_1690.method_31044().method_31034()) continue;
			class_897 r = renderers.computeIfAbsent(e.method_5864(), t -> EntityRendererRegistry.registered().containsKey(t)
					? EntityRendererRegistry.registered().get(t).create(MODELS)
					: e instanceof class_1657 ? new class_1007(MODELS, false)
					: e instanceof class_1309 ? new class_922(MODELS, new class_583(MODELS.method_32167(null)) { }, 0.5f) {
						@Override
						public class_2960 method_3976(class_10042 state) { // getTexture
							class_2960 id = class_7923.field_41177.method_10221(t);
							return class_2960.method_60655(id.method_12836(), "textures/entity/" + id.method_12832() + ".png");
						}
					}
					: new class_897(MODELS) { });
			if (!r.method_3933(e, frustum, cam.field_1352, cam.field_1351, cam.field_1350)) continue; // shouldRender
			class_10017 state = e instanceof class_1657 ? new class_10055() : e instanceof class_1577 ? new class_10031()
					: e instanceof class_1309 ? new class_10042() : new class_10017();
			// Uses a fixed tick delta of 1, unlike the game, which passes the frame's partial
			// tick.
			r.method_62354(e, state, 1f); // updateRenderState
			System.out.println(String.format(Locale.ROOT, "[drawn] %s %.2f %.2f %.2f", e.method_5864(), e.method_23317(), e.method_23318(), e.method_23321())
					+ (r instanceof class_922 living ? " texture=" + living.method_3976((class_10042) state) : "")
					+ (state instanceof class_10042 living && living.baseScale != 1f ? String.format(Locale.ROOT, " scale=%.2f", living.baseScale) : ""));
			// A fresh identity matrix stack is used, so unlike the game nothing is translated to
			// the entity's offset from the camera.
			r.method_3936(state, new class_4587(), queue, camera); // render
		}
	}
}
