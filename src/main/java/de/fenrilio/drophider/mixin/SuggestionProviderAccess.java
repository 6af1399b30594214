/*
 * Generated accessors on class_637 that read and write the int field_3724 and replace the
 * suggestions future held in field_3723.
 */
package de.fenrilio.drophider.mixin;

import com.mojang.brigadier.suggestion.Suggestions;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_637;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_637.class)
public interface SuggestionProviderAccess {
    @Accessor("field_3724") int multimod$getPendingId();
    @Accessor("field_3724") void multimod$setPendingId(int id);
    @Accessor("field_3723") void multimod$setPendingFuture(CompletableFuture<Suggestions> future);
}
