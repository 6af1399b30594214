package de.fenrilio.drophider.guardian;

import de.fenrilio.drophider.DropHiderConfig;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_5601;

/**
 * Look design: renders guardians (and elder guardians) as unicorns instead of fish.
 * Registers the unicorn model + renderer replacements for the Guardian / ElderGuardian
 * entity types; toggling the feature later takes effect at next entity render
 * (the renderer's base model is switched per frame).
 */
public final class GuardianDesign {
    public static final class_5601 LAYER = new class_5601(class_2960.method_60655("drophider", "unicorn"), "main");
    public static final class_2960 TEXTURE = class_2960.method_60655("drophider", "textures/entity/unicorn.png");
    public static final class_2960 TEXTURE_ELDER = class_2960.method_60655("drophider", "textures/entity/unicorn_elder.png");

    private GuardianDesign() {
    }

    /**
     * Both the feature flag and the global mod switch must be set. It is read on every render
     * call, so config changes take effect without re-registering anything.
     */
    public static boolean on() {
        return DropHiderConfig.guardianDesign && DropHiderConfig.modEnabled;
    }

    /**
     * The layer must be registered, because both renderer constructors look it up by LAYER to
     * build their model.
     */
    public static void register() {
        EntityModelLayerRegistry.registerModelLayer(LAYER, UnicornModel::createLayer);
        EntityRendererRegistry.register(class_1299.field_6118, UnicornGuardianRenderer::new);
        EntityRendererRegistry.register(class_1299.field_6086, UnicornGuardianRenderer.Elder::new);
    }
}
