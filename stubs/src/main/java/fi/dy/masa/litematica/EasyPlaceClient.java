// Stand-in for Litematica's client start and its Easy Place on a right-click (plain, see README).
package fi.dy.masa.litematica;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.materials.MaterialCache;
import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * With Easy Place on, a right-click aimed at a schematic block whose item is in neither hand is refused and the failure
 * shows in the action bar (the HUD's overlay message).
 */
public final class EasyPlaceClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			class_1937 schematic = SchematicWorldHandler.getSchematicWorld();
			if (!Configs.Generic.EASY_PLACE_MODE.getBooleanValue() || schematic == null) return class_1269.field_5811;
			RayTraceUtils.RayTraceWrapper trace = RayTraceUtils.getGenericTrace(world, player, player.method_55754(), true, true, true);
			if (trace.getHitType() != RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK) return class_1269.field_5811;
			class_1799 need = MaterialCache.getInstance().getRequiredBuildItemForState(
					schematic.method_8320(trace.getBlockHitResult().method_17777()));
			if (need.method_7960()) return class_1269.field_5811;
			// With the needed item in either hand, the click is passed on untouched here.
			// Litematica's Easy Place then places the schematic's block itself.
			for (class_1268 held : class_1268.values()) if (player.method_5998(held).method_31574(need.method_7909())) return class_1269.field_5811;
			class_310.method_1551().field_1705.method_1758(class_2561.method_43471("litematica.message.easy_place_fail"), false);
			return class_1269.field_5814;
		});
	}
}
