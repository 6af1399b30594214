/*
 * Appends the presence badge to tab-list names. After the name method returns, it reads the
 * entry's profile id and, if Presence reports that id, replaces the returned text with
 * Presence.decorate of it.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.tags.Presence;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public abstract class TabBadgeMixin {
    // Adds the presence badge to player names in the tab list.
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void multimod$badge(class_640 info, CallbackInfoReturnable<class_2561> cir) {
        UUID id = info.method_2966().id();
        var mc = class_310.method_1551();
        // True only when the entry belongs to the local player, which Presence.has takes as its
        // second argument. A missing player or a null id gives false.
        boolean self = mc.field_1724 != null && id != null && id.equals(mc.field_1724.method_5667());
        if (id != null && Presence.has(id, self)) {
            cir.setReturnValue(Presence.decorate(cir.getReturnValue()));
        }
    }
}
