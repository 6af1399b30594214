/*
 * Decorates each container-screen slot as it is drawn. The two HEAD hooks paint backgrounds under
 * the icon, so a minion colour, a marker background and a rarity tint can stack on one slot. The
 * TAIL hook adds markers, the content preview and the battle pass overlay on top, each only for
 * filled slots. Each hook checks its own conditions, so one can draw while another skips.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.look.ItemMarkers;
import de.fenrilio.drophider.opsucht.BattlePass;
import de.fenrilio.drophider.opsucht.OpsuchtHelpers;
import de.fenrilio.drophider.preview.ContentPreview;
import de.fenrilio.drophider.preview.TooltipLooks;

import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class RaritySlotMixin {

    /** Under the icon: the minion color and the item marker background. */
    @Inject(method = "method_2385", at = @At("HEAD"))
    private void multimod$highlight(class_332 g, class_1735 slot, int mouseX, int mouseY, CallbackInfo ci) {
        // minion menu: colored background per minion
        if (slot.method_7681() && OpsuchtHelpers.inMinionMenu()) {
            // Returns -1 when the stack has no colour, and then nothing is drawn.
            int c = OpsuchtHelpers.minionColor(slot.method_7677());
            if (c != -1) {
                // Fills the 16x16 icon area with the colour exactly as returned, alpha included.
                g.method_25294(slot.field_7873, slot.field_7872,
                        slot.field_7873 + 16, slot.field_7872 + 16, c);
            }
        }
        // inventory menu only
        if (slot.method_7681() && ((class_465<?>) (Object) this).method_17577()
                instanceof class_1723) {
            // Limited by the menu-type check above, so other containers get no marker background.
            ItemMarkers.background(g, slot.method_7677(), slot.field_7873, slot.field_7872);
        }
    }

    /** Slot label on top of the icon, matching the tooltip markers. */
    @Inject(method = "method_2385", at = @At("TAIL"))
    private void multimod$markers(class_332 g, class_1735 slot, int mouseX, int mouseY, CallbackInfo ci) {
        // Same menu check as the background, so labels and backgrounds always appear together.
        if (slot.method_7681() && ((class_465<?>) (Object) this).method_17577()
                instanceof class_1723) {
            ItemMarkers.markers(g, slot.method_7677(), slot.field_7873, slot.field_7872);
        }
        // content preview on every filled slot
        if (slot.method_7681()) {
            // Not limited to the inventory menu, unlike the markers.
            ContentPreview.slotOverlay(g, slot.method_7677(), slot.field_7873, slot.field_7872);
        }
        // battle pass overlay
        if (slot.method_7681()) {
            // Gets the whole menu and slot, so BattlePass decides for itself which menus to draw
            // in.
            BattlePass.overlay(g, ((class_465<?>) (Object) this).method_17577(), slot);
        }
    }

    /** Tinted background in the item's rarity color behind the icon. */
    @Inject(method = "method_2385", at = @At("HEAD"))
    private void multimod$rarity(class_332 g, class_1735 slot, int mouseX, int mouseY, CallbackInfo ci) {
        // Returns early unless rarity highlighting and the mod are both on and the slot holds an
        // item.
        if (!DropHiderConfig.rarityHighlight || !DropHiderConfig.modEnabled || !slot.method_7681()) {
            return;
        }
        int c = TooltipLooks.rarityColor(slot.method_7677());
        // A negative value means the stack has no rarity colour.
        if (c < 0) {
            return;
        }
        // For a 24-bit colour c, OR-ing 0x80000000 sets the alpha byte to 0x80, about half opaque;
        // for example 0x00FF00 becomes 0x8000FF00.
        g.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16,
                0x80000000 | c);
    }
}
