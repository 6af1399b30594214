/*
 * At the end of method_62604, copies emote data from the entity into the render state through
 * EmotePlayer.extract. When EmotePlayer.shout returns text, that text, styled with two class_124
 * constants, replaces field_53337 and is positioned above field_53330.
 */
package de.fenrilio.drophider.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Überträgt den Emote-Zustand in den Render-Zustand des Spielers und zeigt
 * einen Ruftext über dem Kopf.
 */
@Mixin(net.minecraft.class_1007.class)
public abstract class EmoteExtractMixin {

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V",
            at = @At("TAIL"))
    private void multimod$emote(net.minecraft.class_11890 entity,
                                net.minecraft.class_10055 state, float partial, CallbackInfo ci) {
        // The casts require the state object to also be an EmoteState; otherwise a
        // ClassCastException ends the call.
        de.fenrilio.drophider.emote.EmotePlayer.extract(entity,
                (de.fenrilio.drophider.emote.EmoteState) state);
        // Ruftext ersetzt das Namensschild, gelb und fett
        String shout = de.fenrilio.drophider.emote.EmotePlayer
                .shout((de.fenrilio.drophider.emote.EmoteState) state);
        if (shout != null) {
            state.field_53337 = net.minecraft.class_2561.method_43470(shout).method_27695(
                    net.minecraft.class_124.field_1065, net.minecraft.class_124.field_1067);
            // Places the label 0.9 above field_53330; for a value of 1.8 the offset is (0, 2.7,
            // 0).
            state.field_53338 = new net.minecraft.class_243(0, state.field_53330 + 0.9, 0);
        }
    }
}
