package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.enderchest.EnderChestHub;

import java.util.Set;

import net.minecraft.class_11909;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hosts the ender-chest hub on the inventory screen.
 */
@Mixin(value = class_465.class, priority = 100)
public abstract class InventoryHubMixin {

    /**
     * These names must match the target's fields exactly; the release handler below writes them
     * directly.
     */
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow protected int field_2792;
    @Shadow protected class_1735 field_2787;
    @Shadow private class_1735 field_2777;
    @Shadow private boolean field_2798;
    @Shadow protected boolean field_2794;
    @Shadow private boolean field_2783;
    @Shadow private boolean field_2789;
    @Shadow private class_1799 field_2782;
    @Shadow @Final protected Set<class_1735> field_2793;

    /**
     * RETURN, so the hub draws over the finished screen; the hovered slot is handed over before
     * render reads it.
     */
    @Inject(method = "method_71085", at = @At("RETURN"))
    private void drophider$renderEnderHub(class_332 graphics, int mouseX, int mouseY, float partialTick,
                                          CallbackInfo ci) {
        // The mixin applies to every class_465 screen, but only class_490 instances get the hub.
        if ((Object) this instanceof class_490) {
            EnderChestHub.setHovered(field_2787);
            EnderChestHub.render(graphics, (class_465<?>) (Object) this,
                    field_2776, field_2800, field_2792, mouseX, mouseY);
        }
    }

    /**
     * Slot clicks on the inventory screen go to the hub first. Scope is exactly
     * the inventory screen, so other container screens are not affected.
     */
    @Inject(method = "method_2383", at = @At("HEAD"), cancellable = true)
    private void drophider$hubSlot(class_1735 slot, int slotId, int button, class_1713 type, CallbackInfo ci) {
        // The instanceof test comes first, so other screens never call into the hub.
        if ((Object) this instanceof class_490
                && EnderChestHub.onSlotClicked(slotId, button, type)) {
            ci.cancel();
        }
    }

    /** Dragging the hub's title bar moves the panel instead of dragging over the slots. */
    @Inject(method = "method_25403", at = @At("HEAD"), cancellable = true)
    private void drophider$hubDrag(class_11909 event, double dx, double dy, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof class_490 && EnderChestHub.onDrag(event)) cir.setReturnValue(true);
    }

    /**
     * Swallows a mouse release the hub asked to consume and resets the drag and
     * quick-craft state, so vanilla does not act on that release.
     */
    @Inject(method = "method_25406", at = @At("HEAD"), cancellable = true)
    private void drophider$swallowHubRelease(class_11909 event, CallbackInfoReturnable<Boolean> cir) {
        // The instanceof test comes first, so other screens never call consumeScreenSwallow.
        if ((Object) this instanceof class_490 && EnderChestHub.consumeScreenSwallow()) {
            field_2777 = null;
            field_2798 = false;
            field_2794 = false;
            field_2783 = false;
            field_2789 = false;
            field_2782 = class_1799.field_8037;
            // field_2793 is final, so it is emptied in place instead of being replaced.
            field_2793.clear();
            // Returning true reports the release as handled.
            cir.setReturnValue(true);
        }
    }
}
