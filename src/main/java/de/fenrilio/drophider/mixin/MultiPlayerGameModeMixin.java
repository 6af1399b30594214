package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhReturn;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.enderchest.EnderChestHub;
import de.fenrilio.drophider.guard.DepositButtons;
import de.fenrilio.drophider.guard.DropLock;
import de.fenrilio.drophider.guard.SlotLock;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts every slot/drop click the client sends. Cancelling at HEAD means
 * the click is neither sent nor applied locally.
 */
@Mixin(class_636.class)
public abstract class MultiPlayerGameModeMixin {

    /** True when a throw from a slot or a drop outside the window has to be blocked. */
    @Unique
    private static boolean multimod$dropBlocked(int slotId, class_1713 type, class_1657 player) {
        // stack stays field_8037 unless one of the branches below sets it.
        class_1703 menu = player.field_7512;
        class_1799 stack = class_1799.field_8037;
        // The bounds check keeps -999 and other out-of-range ids away from get().
        if (type == class_1713.field_7795 && slotId >= 0 && slotId < menu.field_7761.size()) {
            class_1735 sl = menu.field_7761.get(slotId);
            // Only slots in a class_1661 that hold an item are lock-checked, by their method_34266
            // index.
            if (sl.field_7871 instanceof class_1661
                    && sl.method_7681() && DropLock.slotLocked(sl.method_34266())) {
                DropLock.slotNotice();
                return true;
            }
            stack = sl.method_7677();
        } else if (slotId == -999 // click outside the window
                && type == class_1713.field_7790) {
            stack = menu.method_34255();
        }
        if (!BreakGuard.dropBlocked(stack)) {
            return false;
        }
        BreakGuard.notice(stack, I18n.t("Wegwerfen gesperrt"));
        return true;
    }

    @Inject(method = "method_2906", at = @At("HEAD"), cancellable = true)
    private void drophider$noDropOverHub(int containerId, int slotId, int button, class_1713 type,
                                         class_1657 player, CallbackInfo ci) {
        // The checks run in this order and the first match cancels; later checks never see a
        // blocked click.
        if (DepositButtons.blocksClick(containerId, slotId, button, type, player)
                || multimod$dropBlocked(slotId, type, player)) {
            ci.cancel();
            return;
        }
        // slot lock: no sending, no predicting
        if (SlotLock.blocksClick(containerId, slotId, button, type, player)) {
            ci.cancel();
            return;
        }
        if (EnderChestHub.shouldBlockExternal(containerId, slotId, type)) {
            ci.cancel();
            return;
        }
        // an outside click that lands on the hub must not drop the carried stack
        if (slotId == -999 && EnderChestHub.isMouseOverHub()) {
            ci.cancel();
            return;
        }
        // Only clicks that no check blocked reach AhReturn.
        AhReturn.onClick(containerId, slotId, button, type);
    }

    /** Leave the hub before the recipe book places a recipe. */
    @Inject(method = "method_2912", at = @At("HEAD"))
    private void multimod$recipeLeavesHub(CallbackInfo ci) {
        // HEAD and never cancelled: the hub is left, then the recipe is placed as usual.
        EnderChestHub.beforePlaceRecipe();
    }
}
