/*
 * Rewrites amount entries typed into field_2821 before method_2403 handles them. The rewrite only
 * happens when the mod and the amount helper are on, and the lowercased screen title contains one
 * of the TITLES keywords. The text is passed through ChatHelpers.expand, and a non-null, different
 * result is written into the field while the original call is cancelled.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.chat.ChatHelpers;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Betragsfelder im Amboss-Fenster (Preis setzen, Bieten, Geld abheben …):
 * die Eingabe wird durch ihre erweiterte Form aus ChatHelpers.expand
 * ersetzt, sobald sich der Text ändert.
 */
@Mixin(net.minecraft.class_471.class)
public abstract class AnvilAmountMixin {

    /**
     * Lowercase substrings checked against the lowercased title; one match is enough, so their
     * order does not matter.
     */
    private static final List<String> TITLES = List.of("preis setzen", "anzahl",
            "geld abheben", "geld einzahlen", "bieten", "startgebot",
            "sofortkaufpreis", "betrag");

    @Shadow private net.minecraft.class_342 field_2821;

    @Inject(method = "method_2403", at = @At("HEAD"), cancellable = true)
    private void multimod$amount(String text, CallbackInfo ci) {
        if (!DropHiderConfig.modEnabled || !DropHiderConfig.amountHelper
                || field_2821 == null) return;
        String title = ((net.minecraft.class_471) (Object) this)
                .method_25440().getString().toLowerCase(java.util.Locale.ROOT);
        if (TITLES.stream().noneMatch(title::contains)) return;
        String ex = ChatHelpers.expand(text);
        // A null or identical result lets method_2403 run with the typed text as it is.
        if (ex == null || ex.equals(text)) return;
        field_2821.method_1852(ex);
        // Cancelling keeps method_2403 from going on with the unexpanded text.
        ci.cancel();
    }
}
