/*
 * After class_1007 fills a render state, chosen equipment slots are emptied so those pieces are
 * not drawn. hideArmorWho selects whose armour is affected, and hideArmorParts names the slots to
 * hide. For other players, a stack is hidden only if it lacks the field_49637 component; the local
 * player's own pieces are hidden regardless.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class HideArmorMixin {

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V",
            at = @At("TAIL"))
    private void multimod$hideArmor(class_11890 entity, class_10055 state, float partialTick, CallbackInfo ci) {
        if (!DropHiderConfig.hideArmor || !DropHiderConfig.modEnabled) return;

        class_746 me = class_310.method_1551().field_1724;
        // Ownership compares the state's field_53528 with the local player's method_5628; with no
        // local player, nothing counts as own.
        boolean own = me != null && state.field_53528 == me.method_5628();
        int who = DropHiderConfig.hideArmorWho;
        // A value of 1 skips the own player and 0 skips everyone else; any other value hides
        // armour for both.
        if (own ? who == 1 : who == 0) return;

        String parts = DropHiderConfig.hideArmorParts;
        // hideArmorParts is matched by substring, so any string containing HELMET enables that
        // slot.
        if (parts.contains("HELMET") && hide(state.field_55309, own)) state.field_55309 = class_1799.field_8037;
        // The chest slot is matched against ELYTRA when its stack has field_54197 and against
        // CHESTPLATE otherwise, so the two can be toggled separately.
        boolean elytra = state.field_53418.method_57826(class_9334.field_54197);
        if (parts.contains(elytra ? "ELYTRA" : "CHESTPLATE") && hide(state.field_53418, own)) state.field_53418 = class_1799.field_8037;
        if (parts.contains("LEGGINGS") && hide(state.field_53419, own)) state.field_53419 = class_1799.field_8037;
        if (parts.contains("BOOTS") && hide(state.field_53420, own)) state.field_53420 = class_1799.field_8037;
    }

    private static boolean hide(class_1799 stack, boolean own) {
        return own || !stack.method_57826(class_9334.field_49637);
    }
}
