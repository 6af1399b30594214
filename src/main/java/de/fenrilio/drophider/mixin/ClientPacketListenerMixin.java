/*
 * Hooks the head of several incoming-packet handlers and hands their data to the mod's trackers.
 * Screen-open packets go to EnderChestHub, then JobQuests, and are cancelled if either claims
 * them. Anvil sounds are dropped when muting is on, and action-bar text feeds RtpTracker,
 * AfkWarning and JobTracker. Cursor, slot and content updates go to EnderChestHub; titles and
 * subtitles go to LiveTitle. The screen, action-bar and container hooks return early unless
 * method_18854 on the client is true; the sound, title and subtitle hooks do not check it.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.chat.LiveTitle;
import de.fenrilio.drophider.enderchest.EnderChestHub;
import de.fenrilio.drophider.jobs.JobQuests;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hakt sich in eingehende Pakete ein: Menüs, Sounds, Actionbar, Titel und
 * Container-Inhalte.
 */
@Mixin(net.minecraft.class_634.class)
public abstract class ClientPacketListenerMixin {

    /**
     * Fängt das Öffnen von Menüs ab, die der Enderkisten-Hub oder die
     * Job-Quests selbst übernehmen. Nur auf dem Client-Thread.
     */
    @Inject(
            method = "method_17587",  // handleOpenScreen
            at = @At("HEAD"),
            cancellable = true
    )
    private void drophider$onOpenScreen(final net.minecraft.class_3944 packet, final CallbackInfo ci) {
        // With method_18854 false, nothing is forwarded and the packet is processed normally.
        if (!net.minecraft.class_310.method_1551().method_18854()) return;
        // The || short-circuits: JobQuests is asked only when EnderChestHub did not take the
        // packet, so one packet is never claimed by both.
        if (EnderChestHub.onOpenScreen(packet.method_17592(),
                packet.method_17593(), packet.method_17594())
                || JobQuests.onOpenScreen(packet.method_17592(),
                packet.method_17593(), packet.method_17594())) {
            ci.cancel();
        }
    }

    /** Amboss-Geräusche unterdrücken. */
    @Inject(
            method = "method_11146",
            at = @At("HEAD"),
            cancellable = true
    )
    private void multimod$muteAnvil(net.minecraft.class_2767 packet, CallbackInfo ci) {
        // Both the anvil switch and the global switch must be on.
        if (!DropHiderConfig.muteAnvil || !DropHiderConfig.modEnabled) return;
        // An empty Optional lets the packet through; otherwise any sound whose method_12832 string
        // starts with block.anvil. is dropped.
        packet.method_11894().method_40230().ifPresent(k -> {
            if (k.method_29177().method_12832().startsWith("block.anvil.")) ci.cancel();
        });
    }

    /** Actionbar-Texte an RTP-, AFK- und Job-Tracker weitergeben. */
    @Inject(
            method = "method_34076",
            at = @At("HEAD"),
            cancellable = true
    )
    private void multimod$jobActionBar(net.minecraft.class_5894 packet, CallbackInfo ci) {
        // This part needs method_18854 true and a non-null comp_2279, and it never cancels the
        // packet.
        if (net.minecraft.class_310.method_1551().method_18854()
                && packet.comp_2279() != null) {
            // Formatierungscodes entfernen, bevor der Text ausgewertet wird.
            String plain = net.minecraft.class_124.method_539(packet.comp_2279().getString());
            de.fenrilio.drophider.rtp.RtpTracker.onMessage(plain);
            de.fenrilio.drophider.chat.AfkWarning.onMessage(plain);
        }
        // This check does not test comp_2279 for null, so JobTracker receives the raw component as
        // is; a true result hides the action bar by cancelling the handler.
        if (net.minecraft.class_310.method_1551().method_18854()
                && de.fenrilio.drophider.jobs.JobTracker
                .onActionBarPacket(packet.comp_2279())) {
            ci.cancel();
        }
    }

    /**
     * Vom Server gesetzte Cursor-, Slot- und Inhalts-Stacks an den
     * Enderkisten-Hub melden.
     */
    @Inject(
            method = "method_61187",
            at = @At("HEAD")
    )
    private void drophider$serverCursor(net.minecraft.class_9834 packet, CallbackInfo ci) {
        // Only observes: without a cancel, the handler still applies the cursor stack after
        // EnderChestHub has seen it.
        if (!net.minecraft.class_310.method_1551().method_18854()) return;
        EnderChestHub.onServerCursor(packet.comp_2890());
    }

    @Inject(
            method = "method_11109",  // handleContainerSetSlot
            at = @At("HEAD")
    )
    private void drophider$serverSlot(net.minecraft.class_2653 packet, CallbackInfo ci) {
        // Forwards the three packet values unchanged, before the original handler applies them.
        if (!net.minecraft.class_310.method_1551().method_18854()) return;
        EnderChestHub.onServerSlot(packet.method_11452(), packet.method_11450(),
                packet.method_11449());
    }

    @Inject(
            method = "method_11153",  // handleContainerContent
            at = @At("HEAD")
    )
    private void drophider$serverContent(net.minecraft.class_2649 packet, CallbackInfo ci) {
        // Like the slot hook, this reports the full content without cancelling.
        if (!net.minecraft.class_310.method_1551().method_18854()) return;
        EnderChestHub.onServerContent(packet.comp_3837());
    }

    /**
     * Untertitel an LiveTitle melden und bei Bedarf ausblenden.
     */
    @Inject(method = "method_34082", at = @At("HEAD"), cancellable = true)
    private void multimod$liveSubtitle(net.minecraft.class_5903 packet,
                                        CallbackInfo ci) {
        // onSubtitle is called for every subtitle packet, including ones that hideSubtitle then
        // cancels.
        LiveTitle.onSubtitle(packet.comp_2280());
        if (LiveTitle.hideSubtitle(packet.comp_2280())) ci.cancel();
    }

    /**
     * Titel an LiveTitle melden; abgefangene Titel werden nicht angezeigt.
     */
    @Inject(method = "method_34083", at = @At("HEAD"), cancellable = true)
    private void multimod$liveTitle(net.minecraft.class_5904 packet,
                                     CallbackInfo ci) {
        // Here reporting and hiding are one call: a true result from onTitle cancels the packet.
        if (LiveTitle.onTitle(packet.comp_2281())) ci.cancel();
    }

}
