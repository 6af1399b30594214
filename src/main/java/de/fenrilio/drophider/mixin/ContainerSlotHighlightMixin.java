/*
 * After method_25394 finishes, tints every non-empty slot of the open menu whose item group key
 * matches ChestHighlight's search. The colour is ChestHighlight.rainbowRgb with an alpha scaled by
 * ChestHighlight.scale. Each matching slot gets an 18 by 18 rectangle, placed at the screen offset
 * field_2776, field_2800 plus the slot position.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.chesttracker.ChestHighlight;
import de.fenrilio.drophider.chesttracker.ItemComponentCodec;

/**
 * Färbt im offenen Container alle Slots ein, deren Gegenstand zur
 * Chest-Highlight-Suche passt. Hängt sich ans Ende von method_25394 (render).
 */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.class_465.class)
public abstract class ContainerSlotHighlightMixin {

    @org.spongepowered.asm.mixin.Shadow protected int field_2776;
    @org.spongepowered.asm.mixin.Shadow protected int field_2800;

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_25394",
            at = @org.spongepowered.asm.mixin.injection.At("TAIL")
    )
    private void drophider$highlightMatchingSlots(final net.minecraft.class_332 graphics, final int mouseX, final int mouseY,
                                                  final float partialTick, final org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (!ChestHighlight.isActive()) return;
        final float scale = ChestHighlight.scale();
        // A scale of zero or below would draw nothing visible, so the loop is skipped.
        if (scale <= 0.0f) return;

        final int rgb = ChestHighlight.rainbowRgb();
        // Deckkraft folgt der Einblend-Stufe.
        final int alpha = Math.round(180.0f * scale);
        // Alpha goes into the top byte and the RGB into the lower 24 bits. For example, scale 0.5
        // gives alpha round(90.0) = 90, and scale 1.0 gives 180.
        final int color = (alpha << 24) | (rgb & 0xFFFFFF);

        final net.minecraft.class_465<?> self = (net.minecraft.class_465<?>) (Object) this;
        final net.minecraft.class_1703 menu = self.method_17577();

        for (final net.minecraft.class_1735 slot : menu.field_7761) {
            final net.minecraft.class_1799 stack = slot.method_7677();
            if (stack.method_7960()) continue;
            // The item's registry id; a slot whose id is null is skipped.
            final net.minecraft.class_2960 id = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909());
            if (id == null) continue;
            // The id string together with the stack yields the key that ChestHighlight.matches
            // compares.
            final String groupKey = ItemComponentCodec.cachedGroupKey(id.toString(), stack);
            if (!ChestHighlight.matches(groupKey)) continue;

            // Slot-Inhalt ist 16x16; die Fläche reicht einen Pixel darüber hinaus (18x18).
            final int x = this.field_2776 + slot.field_7873 - 1;
            final int y = this.field_2800 + slot.field_7872 - 1;
            graphics.method_25294(x, y, x + 18, y + 18, color);
        }
    }
}
