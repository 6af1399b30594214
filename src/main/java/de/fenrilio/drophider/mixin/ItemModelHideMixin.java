package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_811;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Changes how items of the own player are rendered: talisman items in the
 * offhand are hidden, and head items lose their custom model. Purely visual,
 * the real stack is never touched.
 */
@Mixin(class_10442.class)
public abstract class ItemModelHideMixin {

    /**
     * Shadowed so the replacement stack can be run back through the same method.
     */
    @Shadow
    public abstract void method_65597(class_10444 state, class_1799 stack, class_811 ctx, class_1309 shownEntity);

    /** Guards against re-entering while rendering the replacement stack. */
    @Unique private static boolean multimod$inside;

    @Inject(method = "method_65597", at = @At("HEAD"), cancellable = true)
    private void multimod$hide(class_10444 state, class_1799 stack, class_811 ctx,
                               class_1309 entity, CallbackInfo ci) {
        // Returns at once on re-entry, with the mod off, for any entity but the own player, or for
        // an empty stack.
        if (multimod$inside || !DropHiderConfig.modEnabled || entity != class_310.method_1551().field_1724
                || stack.method_7960()) {
            return;
        }

        class_1799 replace = null;
        // talisman variants held in the offhand (custom model data 817 / 810 / 980)
        // are rendered as empty
        if (DropHiderConfig.hideTalismanOffhand && class_1799.method_31577(entity.method_6079(), stack)) {
            class_9280 cmd = stack.method_58694(class_9334.field_49637);
            if (cmd != null && !cmd.comp_3354().isEmpty()) {
                // Only the first float counts; the 0.001 tolerance allows float error, e.g.
                // 817.0004 still matches 817.
                float f = cmd.comp_3354().get(0);
                if (Math.abs(f - 817f) < 0.001f || Math.abs(f - 810f) < 0.001f
                        || Math.abs(f - 980f) < 0.001f) {
                    replace = class_1799.field_8037;
                }
            }
            // ability bundles, marked in custom data, are hidden the same way
            class_9279 cd = stack.method_58694(class_9334.field_49628);
            // The replace == null test keeps the custom-model-data match from being overwritten.
            if (replace == null && cd != null && cd.method_57461().method_10545("IWAbilityBundle")) {
                replace = class_1799.field_8037;
            }
        }
        // items worn on the head are rendered with their plain model, without
        // custom model data
        if (replace == null && DropHiderConfig.hideHeadModels
                && ctx == class_811.field_4316 && stack.method_57826(class_9334.field_49637)) {
            // Copy first, so removing the component never changes the real stack.
            replace = stack.method_7972();
            replace.method_57381(class_9334.field_49637);
        }
        if (replace == null) {
            return;
        }

        // The static flag makes the recursive call return at its HEAD check; finally clears it
        // even if rendering throws.
        multimod$inside = true;
        try {
            method_65597(state, replace, ctx, entity);
        } finally {
            multimod$inside = false;
        }
        // Cancelled only after the replacement is drawn, so the original stack is never rendered.
        ci.cancel();
    }
}
