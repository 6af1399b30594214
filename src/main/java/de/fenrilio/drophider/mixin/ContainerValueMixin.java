/*
 * Draws three overlays at the end of method_25394 and routes left clicks to the container value
 * display. The value panel is drawn for every menu except class_1723, and the slot-lock overlay
 * for every menu. Sell marks appear only when sellMarks is set, AH_PRICES is active and the
 * lowercased title contains "verkauf". The click hook at the head of method_25402 forwards button
 * 0 presses to ContainerValue.click and returns true when that consumes the click.
 */
package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Container-Overlays: Containerwert, Slot-Sperren und die Markierung
 * verkaufbarer Slots in Verkaufsmenüs.
 */
@Mixin(net.minecraft.class_465.class)
public abstract class ContainerValueMixin {

    @Shadow protected int field_2776;
    @Shadow protected int field_2800;

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void multimod$containerValue(net.minecraft.class_332 graphics, int mouseX,
                                         int mouseY, float partialTick, CallbackInfo ci) {
        @SuppressWarnings("unchecked")
        net.minecraft.class_465<net.minecraft.class_1703> self =
                (net.minecraft.class_465<net.minecraft.class_1703>) (Object) this;
        // Menus of type class_1723 get no value panel; other menus pass the screen offsets and
        // field_22790 on to ContainerValue.render.
        if (!(self.method_17577() instanceof net.minecraft.class_1723)) {
            de.fenrilio.drophider.ahprice.ContainerValue.render(graphics,
                    self.method_17577(), this.field_2776, this.field_2800,
                    self.field_22790);
        }
        // SlotLock is drawn for every menu type, before the sell-mark check that may return early.
        de.fenrilio.drophider.guard.SlotLock.render(graphics, self,
                    this.field_2776, this.field_2800);

        // Verkaufen-Slots: Feld markieren, das gleich Geld bringt.
        if (!de.fenrilio.drophider.DropHiderConfig.sellMarks
                || !de.fenrilio.drophider.DropHiderConfig.isModuleActive(
                    de.fenrilio.drophider.DropHiderConfig.Module.AH_PRICES)
                || !self.method_25440().getString()
                .toLowerCase(java.util.Locale.ROOT).contains("verkauf")) return;
        for (net.minecraft.class_1735 slot : self.method_17577().field_7761) {
            net.minecraft.class_1799 stack = slot.method_7677();
            // Empty stacks and stacks rejected by AhPrices.isPlain are never marked.
            if (stack.method_7960()
                    || !de.fenrilio.drophider.ahprice.AhPrices.isPlain(stack)) {
                continue;
            }
            var m = de.fenrilio.drophider.ahprice.MarketPrices.market(
                    de.fenrilio.drophider.ahprice.AhPrices.materialOf(stack));
            // Only materials with a MarketPrices entry whose hasSell is true get a mark.
            if (m == null || !m.hasSell()) continue;
            int x = this.field_2776 + slot.field_7873 - 1;
            int y = this.field_2800 + slot.field_7872 - 1;
            // A translucent green fill goes under an opaque green outline on the same 18 by 18
            // area, one pixel outside the slot like the search highlight.
            graphics.method_25294(x, y, x + 18, y + 18, 0x3055FF55);
            graphics.method_73198(x, y, 18, 18, 0xFF3FD45A);
        }
    }

    /**
     * Linksklicks an die Containerwert-Anzeige weitergeben; ein dort
     * verarbeiteter Klick erreicht den Screen nicht mehr.
     */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void multimod$containerValueClick(net.minecraft.class_11909 event,
                                               boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // Only button 0 is forwarded; for other buttons, or when click returns false, the screen
        // handles the event normally.
        if (event.method_74245() == 0
                && de.fenrilio.drophider.ahprice.ContainerValue.click(
                        event.comp_4798(), event.comp_4799())) {
            cir.setReturnValue(true);
        }
    }
}
