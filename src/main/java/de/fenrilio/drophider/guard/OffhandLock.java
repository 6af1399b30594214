/*
 * Refuses block and item use with the off hand on the client while the lock and mod switches are
 * on, unless the off hand holds field_8255.
 */
package de.fenrilio.drophider.guard;

import de.fenrilio.drophider.DropHiderConfig;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_1937;

/** Sperrt die Nebenhand clientseitig: Rechtsklick auf Blöcke und Item-Benutzen
 *  mit der Nebenhand schlagen fehl, außer das ausgenommene Item liegt darin. */
public final class OffhandLock {

    private OffhandLock() {}

    /**
     * All must hold: a client-side level per method_8608, hand field_5810, both config switches
     * on, and an off-hand stack that is not field_8255.
     */
    private static boolean locked(class_1657 player,
                                  class_1937 level,
                                  class_1268 hand) {
        return level.method_8608() && hand == class_1268.field_5810
                && DropHiderConfig.offhandLock && DropHiderConfig.modEnabled
                && !player.method_6079().method_31574(class_1802.field_8255);
    }

    /**
     * field_5811 lets Fabric continue normal handling; field_5814 ends it here, refusing the use.
     */
    public static void register() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) ->
                locked(player, level, hand) ? class_1269.field_5814
                        : class_1269.field_5811);
        UseItemCallback.EVENT.register((player, level, hand) ->
                locked(player, level, hand) ? class_1269.field_5814
                        : class_1269.field_5811);
    }
}
