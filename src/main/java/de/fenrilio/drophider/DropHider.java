/*
 * Sets up the client side of the mod at game start: onInitializeClient loads the config and
 * database, registers the key bindings, and hooks one end-of-tick handler that opens a queued
 * screen, ticks several features and acts on queued key presses. It also registers the connection,
 * shutdown, HUD-render and chat-message listeners and all client commands. Key bindings live in
 * static fields that stay null until registration, which keyMappings filters out. Commands never
 * open screens directly; they store a supplier through openScreenNextTick, and the tick handler
 * opens it on its next run. Enabled modules start through activateModule, whose flags let each
 * startup run at most once.
 */
package de.fenrilio.drophider;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.fenrilio.drophider.ahprice.AhDeals;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.AhSearch;
import de.fenrilio.drophider.ahprice.ContainerValue;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.ahprice.ScreenKind;
import de.fenrilio.drophider.ahprice.ShardRates;
import de.fenrilio.drophider.anim.ItemAnimations;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.breakguard.BreakHud;
import de.fenrilio.drophider.build.BuildHelper;
import de.fenrilio.drophider.build.MapArtHud;
import de.fenrilio.drophider.buttons.CraftButtons;
import de.fenrilio.drophider.buttons.InvButtonsOverlay;
import de.fenrilio.drophider.chat.AfkWarning;
import de.fenrilio.drophider.chat.ChatBlock;
import de.fenrilio.drophider.chat.ChatHelpers;
import de.fenrilio.drophider.chat.ChatMenu;
import de.fenrilio.drophider.chat.UpdateHome;
import de.fenrilio.drophider.chatlog.ChatLogManager;
import de.fenrilio.drophider.chesttracker.ChestHighlight;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import de.fenrilio.drophider.chesttracker.ContainerRecorder;
import de.fenrilio.drophider.chesttracker.EmptyContainerMarkers;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.emote.EmotePlayer;
import de.fenrilio.drophider.emote.EmoteWheelScreen;
import de.fenrilio.drophider.enderchest.EnderChestHub;
import de.fenrilio.drophider.games.Clicker;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.guard.DepositButtons;
import de.fenrilio.drophider.guard.DropLock;
import de.fenrilio.drophider.guard.InvSorter;
import de.fenrilio.drophider.guard.OffhandLock;
import de.fenrilio.drophider.guard.SendGuard;
import de.fenrilio.drophider.guard.SlotLock;
import de.fenrilio.drophider.guardian.GuardianDesign;
import de.fenrilio.drophider.gui.BreakTab;
import de.fenrilio.drophider.gui.ChestTrackerTab;
import de.fenrilio.drophider.gui.DropHiderTabScreen;
import de.fenrilio.drophider.gui.GamesTab;
import de.fenrilio.drophider.gui.JobsTab;
import de.fenrilio.drophider.gui.MultimodMenuScreen;
import de.fenrilio.drophider.gui.SignGenScreen;
import de.fenrilio.drophider.gui.SignStudioScreen;
import de.fenrilio.drophider.gui.ToolStatsTab;
import de.fenrilio.drophider.gui.TradeTab;
import de.fenrilio.drophider.hand.HandEditScreen;
import de.fenrilio.drophider.hand.HandTransform;
import de.fenrilio.drophider.hud.BlockHud;
import de.fenrilio.drophider.hud.ChestHud;
import de.fenrilio.drophider.hud.ElytraHud;
import de.fenrilio.drophider.hud.InfoHud;
import de.fenrilio.drophider.jobs.JobHud;
import de.fenrilio.drophider.jobs.JobNav;
import de.fenrilio.drophider.jobs.JobQuests;
import de.fenrilio.drophider.jobs.JobTracker;
import de.fenrilio.drophider.kisten.KistenHooks;
import de.fenrilio.drophider.leihcenter.Leihcenter;
import de.fenrilio.drophider.look.BetterTooltips;
import de.fenrilio.drophider.look.ShardPrices;
import de.fenrilio.drophider.look.SpeedInfo;
import de.fenrilio.drophider.opsucht.MarketSellFlow;
import de.fenrilio.drophider.opsucht.OpsuchtHelpers;
import de.fenrilio.drophider.opsucht.PetSlot;
import de.fenrilio.drophider.opsucht.TresorOverlay;
import de.fenrilio.drophider.partner.Partners;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.preview.ContentPreview;
import de.fenrilio.drophider.preview.TooltipLooks;
import de.fenrilio.drophider.quest.DailyReminder;
import de.fenrilio.drophider.quest.QuestShortcuts;
import de.fenrilio.drophider.rtp.RtpScreen;
import de.fenrilio.drophider.rtp.RtpTracker;
import de.fenrilio.drophider.settings.SettingsShare;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.storage.LegacyMigrator;
import de.fenrilio.drophider.tags.IconGrant;
import de.fenrilio.drophider.timer.Timers;
import de.fenrilio.drophider.tooltracker.ToolMiningTracker;
import de.fenrilio.drophider.tooltracker.ToolStatsManager;
import de.fenrilio.drophider.update.Updater;
import de.fenrilio.drophider.widgets.Widgets;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

/**
 * Implements ClientModInitializer, so onInitializeClient is the single setup method. Everything
 * else is static state shared by the handlers it registers.
 */
public class DropHider implements ClientModInitializer {
    /**
     * Namespace passed together with "main" to class_2960.method_60655 to build the identifier of
     * the key category that every binding here uses.
     */
    public static final String MOD_ID = "drophider";

    /**
     * Like every binding field in this class, this stays null until onInitializeClient registers
     * it, and it is only read by the tick handler and the accessors.
     */
    private static class_304 toggleDropsKey;
    private static class_304 emoteKey;

    /** Alle Tasten des Mods. */
    public static List<class_304> keyMappings() {
        // Collects this class's own keys plus the keys owned by SignGenScreen, BuildHelper, JobNav
        // and KistenHooks. Stream.toList returns an unmodifiable list, so callers cannot add to or
        // remove from it.
        return Stream.concat(Stream.of(openSettingsKey, openChestSearchKey, emoteKey, sortKey,
                        toggleDropsKey, toggleBreakParticlesKey, lockSlotKey, protectItemKey, dropLockKey,
                        dropReleaseKey, marketSellKey, signStudioKey, inspectKey, animPlayKey, animToggleKey,
                        invWidgetKey, armorWidgetKey, rtpKey, SignGenScreen.pasteKey),
                        Stream.concat(BuildHelper.keys().stream(),
                                Stream.concat(JobNav.keys().stream(), KistenHooks.keys().stream())))
                // Noch nicht registrierte Tasten sind null und werden herausgefiltert.
                .filter(Objects::nonNull)
                .toList();
    }
    /**
     * Declared after keyMappings but still a static field of this class, so keyMappings reads it
     * normally; it is null before registration.
     */
    private static class_304 toggleBreakParticlesKey;
    private static class_304 openSettingsKey;
    private static class_304 openChestSearchKey;
    private static class_304 lockSlotKey;
    private static class_304 protectItemKey;
    private static class_304 dropLockKey;
    private static class_304 dropReleaseKey;
    private static class_304 marketSellKey;
    private static class_304 signStudioKey;
    private static class_304 inspectKey;
    private static class_304 invWidgetKey;
    private static class_304 armorWidgetKey;
    private static class_304 rtpKey;
    private static class_304 sortKey;
    private static class_304 animPlayKey;
    private static class_304 animToggleKey;

    /** Zugriff auf die Emote- und die Sortier-Taste. */
    public static class_304 emoteKey() { return emoteKey; }
    /**
     * Returns null if called before onInitializeClient has registered the binding.
     */
    public static class_304 sortKey() { return sortKey; }
    /** Screen, der im naechsten Tick geoeffnet wird (thread-safe via Handoff). */
    private static volatile Supplier<class_437> pendingScreen;

    /**
     * Set to true by activateModule the first time the matching module starts, and nothing in this
     * class resets it, so later activations of the same module do nothing.
     */
    private static boolean toolTrackerStarted;
    private static boolean ecHubStarted;

    @Override
    public void onInitializeClient() {
        // Config is loaded first because the registrations and the module loop below read
        // DropHiderConfig values; the chat-log migration runs only after Database.init.
        DropHiderConfig.load();
        Database.init();
        LegacyMigrator.migrateChatLogsIfNeeded();
        // Ordered so the chat-log separator and the tool statistics are written before
        // Database.shutdown runs as the last step of this handler.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            ChatLogManager.onDisconnect(); // Trennzeile sichern (DISCONNECT folgt erst danach)
            ToolStatsManager.flush(); // letzte Werkzeug-Statistik sichern
            Database.shutdown();      // Datenbank schliessen
        });

        // This one category object is given to every binding created here and also passed to
        // JobNav, KistenHooks, BuildHelper and SignGenScreen, so their keys are grouped with
        // these.
        class_304.class_11900 category = class_304.class_11900.method_74698(
                class_2960.method_60655(MOD_ID, "main"));

        // The returned binding is kept in a field so the tick handler can poll it; the translation
        // key names the entry, and GLFW_KEY_H is only the default.
        toggleDropsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.drophider.toggle_drops",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_H,
                category
        ));
        toggleBreakParticlesKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.drophider.toggle_break_particles",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J,
                category
        ));
        openSettingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.drophider.open_settings",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                category
        ));
        openChestSearchKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.drophider.open_chest_search",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                category
        ));
        // Not polled in the tick handler; it is handed to SlotLock.register further down.
        lockSlotKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.lock_slot",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_O,
                category
        ));
        protectItemKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.protect_item",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN, // unbelegt — nur fuer manuelle Belegung, nicht Standard
                category
        ));
        // Drop-Sperre: Sperren und Freigeben per Taste.
        dropLockKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.drop_lock", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN, category));
        // DropLock receives both the lock and the release binding and handles them itself; neither
        // is polled in this class.
        dropReleaseKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.drop_release", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN, category));
        DropLock.register(dropLockKey, dropReleaseKey);
        marketSellKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.market_sell", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN, category));
        // As with DropLock, the binding is handed over and never polled here.
        MarketSellFlow.register(marketSellKey);
        JobNav.register(category);
        KistenHooks.register(category);
        JobQuests.register();
        signStudioKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.sign_studio", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, category));
        // Defaults to I; ItemAnimations receives it through setInspectKey and it is not polled
        // here.
        inspectKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.inspect", class_3675.class_307.field_1668, GLFW.GLFW_KEY_I, category));
        invWidgetKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.inv_widget", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, category));
        armorWidgetKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.armor_widget", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, category));
        rtpKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.rtp", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, category));
        emoteKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.drophider.emote_wheel", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, category));
        // Unlike every other binding here, it uses the input type field_1672 with
        // GLFW_MOUSE_BUTTON_3 as its default; InvSorter.register receives it.
        sortKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.sort", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_3, category));
        animPlayKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.anim_play", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, category));
        animToggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.anim_toggle", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, category));
        InvSorter.register(sortKey);
        ItemAnimations.setInspectKey(inspectKey);
        BuildHelper.register(category);
        SignGenScreen.register(category);

        // Single end-of-tick handler, labelled "Kern" for Perf.tick. It first opens a pending
        // screen, then ticks several features, then acts on every key press queued since the last
        // tick.
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("Kern", client -> {
            // The volatile field is read once into a local and cleared before the supplier runs,
            // so each queued supplier is opened at most once. If two commands queue screens before
            // this runs, only the last one is opened.
            Supplier<class_437> pending = pendingScreen;
            if (pending != null) {
                pendingScreen = null;
                client.method_1507(pending.get());
            }
            EmptyContainerMarkers.tick(client);
            ToolStatsManager.tick();
            AfkWarning.tick(client);
            ContentPreview.tick(client);
            QuestShortcuts.tick(client);

            // Each while loop repeats as long as method_1436 reports a press, so every press
            // queued within one tick is handled. With hideDrops false, two presses flip it to true
            // and back to false, saving and notifying twice.
            while (toggleDropsKey.method_1436()) {
                DropHiderConfig.hideDrops = !DropHiderConfig.hideDrops;
                DropHiderConfig.save();
                notify(client, "drops", DropHiderConfig.hideDrops);
            }

            while (animPlayKey.method_1436()) {
                ItemAnimations.playHeld();
            }

            // toggleEnabled returns the new state, which picks the on or off message.
            while (animToggleKey.method_1436()) {
                boolean on = ItemAnimations.toggleEnabled();
                notify(client, "item_anims", on);
            }

            while (toggleBreakParticlesKey.method_1436()) {
                DropHiderConfig.hideBreakParticles = !DropHiderConfig.hideBreakParticles;
                DropHiderConfig.save();
                notify(client, "break_particles", DropHiderConfig.hideBreakParticles);
            }

            // The currently shown screen, client.field_1755, is passed on to openLast; the
            // commands below pass null instead.
            while (openSettingsKey.method_1436()) {
                client.method_1507(DropHiderTabScreen.openLast(client.field_1755));
            }

            // Does the same as /multimod break add.
            while (protectItemKey.method_1436()) {
                toggleProtect(client);
            }

            while (rtpKey.method_1436()) {
                client.method_1507(new RtpScreen());
            }

            // These two widget toggles save the config but, unlike the drops and particle toggles,
            // show no message.
            while (invWidgetKey.method_1436()) {
                DropHiderConfig.invWidget = !DropHiderConfig.invWidget;
                DropHiderConfig.save();
            }
            while (armorWidgetKey.method_1436()) {
                DropHiderConfig.armorWidget = !DropHiderConfig.armorWidget;
                DropHiderConfig.save();
            }

            // Presses are drained even when the mod is disabled or no player exists, so they never
            // pile up. While a local emote plays, a press stops it instead of opening the wheel.
            while (emoteKey.method_1436()) {
                if (DropHiderConfig.modEnabled && client.field_1724 != null) {
                    if (EmotePlayer.playingLocal()) EmotePlayer.stopLocal();
                    else client.method_1507(new EmoteWheelScreen(emoteKey));
                }
            }
            // Runs every tick, independent of modEnabled and of the key loop above.
            EmotePlayer.tick(client);

            while (signStudioKey.method_1436()) {
                client.method_1507(new SignStudioScreen(client.field_1755));
            }

            while (openChestSearchKey.method_1436()) {
                client.method_1507(new ChestTrackerTab(client.field_1755));
            }
        }));

        // Chat logging and the chest tracker's known keys start on join only when isModuleActive
        // reports their module. Updater, EmoteLink and DailyReminder are notified on every join.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHAT_LOGS)) {
                ChatLogManager.onJoin(client);
            }
            Updater.onJoin();
            EmoteLink.onJoin(client);
            DailyReminder.onJoin();
            if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHEST_TRACKER)) {
                ChestTrackerManager.loadKnownKeys(client);
            }
        });
        // ChatLogManager.onDisconnect and ToolStatsManager.flush are also called on client
        // shutdown, so both run whichever way the session ends.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ChatLogManager.onDisconnect();
            EmoteLink.onDisconnect();
            ToolStatsManager.flush();
            // Kisten-Markierungen beim Trennen verwerfen.
            ChestHighlight.clear();
        });

        // Registered before the HUD renderers below so Perf.frame is hooked first; the renderers
        // are each wrapped by Perf.hud under a label.
        HudRenderCallback.EVENT.register((g, dt) -> Perf.frame());
        HudRenderCallback.EVENT.register(Perf.hud("ElytraHud", ElytraHud::render));
        // Besides the render callback above, ElytraHud.register runs its own setup.
        ElytraHud.register();
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("Smaragd-Klicker", Clicker::tick));
        // A second shutdown handler, separate from the first, that saves the clicker game.
        ClientLifecycleEvents.CLIENT_STOPPING.register(c -> Clicker.save());
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("DailyReminder", DailyReminder::tick));
        HudRenderCallback.EVENT.register(Perf.hud("ChestHud", ChestHud::render));
        HudRenderCallback.EVENT.register(Perf.hud("MapArtHud", MapArtHud::render));
        HudRenderCallback.EVENT.register(Perf.hud("Timers", Timers::render));
        Timers.register();
        EmoteLink.register();
        GamesTab.registerGames();
        AhPrices.init();
        InvButtonsOverlay.register();
        SendGuard.register();
        OffhandLock.register();
        // SlotLock receives the lock binding registered earlier.
        SlotLock.register(lockSlotKey);
        BreakGuard.register();
        HudRenderCallback.EVENT.register(Perf.hud("BreakHud", BreakHud::render));
        JobTracker.register();
        // The /shardkurs command below prints what ShardRates provides through printToChat.
        ShardRates.init();
        RtpTracker.register();
        ScreenKind.register();
        ContainerRecorder.register();
        ContainerValue.registerInventory();
        DepositButtons.register();
        ChatHelpers.register();
        ContentPreview.register();
        TooltipLooks.register();
        SignStudioScreen.registerRecent();
        HandTransform.load();
        ItemAnimations.register();
        BetterTooltips.register();
        SpeedInfo.register();
        ShardPrices.register();
        OpsuchtHelpers.register();
        ChatBlock.register();
        IconGrant.register();
        GuardianDesign.register();
        ChatMenu.register();
        Partners.register();
        AhSearch.register();
        TresorOverlay.register();
        PetSlot.register();
        CraftButtons.register();
        HudRenderCallback.EVENT.register(Perf.hud("OpsuchtHelpers", OpsuchtHelpers::renderUsage));
        HudRenderCallback.EVENT.register(Perf.hud("Widgets", Widgets::render));
        HudRenderCallback.EVENT.register(Perf.hud("InfoHud", InfoHud::render));
        HudRenderCallback.EVENT.register(Perf.hud("BlockHud", BlockHud::render));
        Leihcenter.register();
        // Observes server messages only: the text, stripped of formatting by class_124.method_539,
        // goes to RtpTracker and AfkWarning when that result is not null.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            String plain = class_124.method_539(message.getString());
            if (plain != null) {
                RtpTracker.onMessage(plain);
                AfkWarning.onMessage(plain);
            }
            // Always true, so no message is ever hidden by this listener.
            return true;
        });
        // Chat lines as shown (not the action bar) go into the chat log; record() checks CHAT_LOGS.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> { if (!overlay) ChatLogManager.record(message); });
        // Player chat is recorded whether or not it arrived with an overlay flag; unlike the GAME
        // listener above, there is no overlay check here.
        ClientReceiveMessageEvents.CHAT.register((message, signed, sender, params, time) -> ChatLogManager.record(message));
        HudRenderCallback.EVENT.register(Perf.hud("JobHud", JobHud::render));
        // Eingeschaltete Module starten.
        for (DropHiderConfig.Module module : DropHiderConfig.Module.values()) {
            if (DropHiderConfig.isModuleEnabled(module)) {
                activateModule(module);
            }
        }

        // First command callback: /timer, /shardkurs, the plot aliases and the quest shortcuts.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            UpdateHome.register(dispatcher);
            // Bare /timer and /timer list both list timers; /timer start needs a duration word and
            // takes an optional greedy name, which is an empty string when omitted.
            dispatcher.register(ClientCommandManager.literal("timer")
                    .executes(ctx -> { timerList(); return 1; })
                    .then(ClientCommandManager.literal("start")
                            .then(ClientCommandManager.argument("dauer", StringArgumentType.word())
                                    .suggests((ctx, b) -> {
                                        // Only example suggestions; any single word is accepted
                                        // and checked later by Timers.parse inside timerStart.
                                        for (String s : new String[]{"5min", "10min", "30min", "1h", "90s"})
                                            b.suggest(s);
                                        return b.buildFuture();
                                    })
                                    .executes(ctx -> timerStart(StringArgumentType.getString(ctx, "dauer"), ""))
                                    .then(ClientCommandManager.argument("name", StringArgumentType.greedyString())
                                            .executes(ctx -> timerStart(StringArgumentType.getString(ctx, "dauer"),
                                                    StringArgumentType.getString(ctx, "name"))))))
                    .then(ClientCommandManager.literal("stop")
                            .executes(ctx -> {
                                // Without a name all timers stop; a count of zero gets its own
                                // message, otherwise the count is shown, e.g. "2 Timer gestoppt.".
                                int n = Timers.stopAll();
                                chat(n == 0 ? I18n.t("Kein Timer aktiv.") : n + I18n.t(" Timer gestoppt."),
                                        class_124.field_1080);
                                return 1;
                            })
                            .then(ClientCommandManager.argument("name", StringArgumentType.greedyString())
                                    .suggests((ctx, b) -> {
                                        // Suggests the names of the currently running timers.
                                        for (Timers.Timer t : Timers.running()) b.suggest(t.name());
                                        return b.buildFuture();
                                    })
                                    .executes(ctx -> {
                                        // A return value of zero means no timer had that name and
                                        // picks the error colour; any other value gives the plain
                                        // confirmation.
                                        int n = Timers.stop(StringArgumentType.getString(ctx, "name"));
                                        chat(n == 0 ? I18n.t("Kein Timer mit diesem Namen.") : I18n.t("Timer gestoppt."),
                                                n == 0 ? class_124.field_1061 : class_124.field_1080);
                                        return 1;
                                    })))
                    .then(ClientCommandManager.literal("list")
                            .executes(ctx -> { timerList(); return 1; })));

            // Kurzbefehle senden den langen Server-Befehl; Spielernamen werden
            // clientseitig vervollstaendigt.
            dispatcher.register(ClientCommandManager.literal("shardkurs")
                    .executes(ctx -> { ShardRates.printToChat(); return 1; }));
            // Each alias forwards to the server command given as target, e.g. "/trust Steve" sends
            // "p trust Steve"; see alias.
            dispatcher.register(alias("add", "p add"));
            dispatcher.register(alias("trust", "p trust"));
            dispatcher.register(alias("remove", "p remove"));
            dispatcher.register(alias("deny", "p deny"));

            // The requires predicate checks isModuleEnabled for QUESTS, so the command is only
            // available while that module is on; /daily passes 0 and /weekly passes 18 to
            // QuestShortcuts.request.
            dispatcher.register(ClientCommandManager.literal("daily")
                    .requires(s -> DropHiderConfig.isModuleEnabled(DropHiderConfig.Module.QUESTS))
                    .executes(ctx -> { QuestShortcuts.request(0); return 1; }));
            dispatcher.register(ClientCommandManager.literal("weekly")
                    .requires(s -> DropHiderConfig.isModuleEnabled(DropHiderConfig.Module.QUESTS))
                    .executes(ctx -> { QuestShortcuts.request(18); return 1; }));
        });

        // Second command callback holding the whole /multimod tree; bare /multimod queues the menu
        // screen without a parent.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("multimod")
                    .executes(ctx -> {
                        // Menue ohne Eltern-Screen oeffnen.
                        openScreenNextTick(() -> new MultimodMenuScreen(null));
                        return 1;
                    })
                    .then(ClientCommandManager.literal("bestätigen")
                        .executes(ctx -> { SendGuard.confirm(); return 1; }))
                    .then(ClientCommandManager.literal("abbrechen")
                        .executes(ctx -> { SendGuard.cancel(); return 1; }))
                    .then(ClientCommandManager.literal("update")
                        .executes(ctx -> { Updater.command(""); return 1; })
                        .then(ClientCommandManager.argument("aktion", StringArgumentType.word())
                            .executes(ctx -> {
                                // Bare /multimod update calls Updater.command with an empty
                                // string; otherwise the single action word is passed on.
                                Updater.command(StringArgumentType.getString(ctx, "aktion"));
                                return 1;
                            })))
                    .then(ClientCommandManager.literal("export")
                        .executes(ctx -> {
                            try {
                                // Any exception from the export is caught and its message shown,
                                // so a failure never escapes the command.
                                int len = SettingsShare.exportToClipboard();
                                chat(I18n.t("Einstellungs-Code kopiert (") + len
                                        + I18n.t(" Zeichen). Einfügen bei Freunden: /multimod import"),
                                        class_124.field_1060);
                            } catch (Exception e) {
                                chat(I18n.t("Export fehlgeschlagen: ") + e.getMessage(), class_124.field_1061);
                            }
                            return 1;
                        }))
                    .then(ClientCommandManager.literal("import")
                        .executes(ctx -> {
                            try {
                                // On failure only the exception message is shown; the success text
                                // says the previous settings were backed up, which SettingsShare
                                // handles.
                                SettingsShare.importFromClipboard();
                                chat(I18n.t("Einstellungen übernommen (alte Einstellungen in config/multimod/backups gesichert)."),
                                        class_124.field_1060);
                            } catch (Exception e) {
                                chat(I18n.t("Import fehlgeschlagen: ") + e.getMessage(), class_124.field_1061);
                            }
                            return 1;
                        }))
                    .then(ClientCommandManager.literal("break")
                        .executes(ctx -> {
                            // Opening is deferred through openScreenNextTick like every screen
                            // command in this tree.
                            openScreenNextTick(() -> new BreakTab(null));
                            return 1;
                        })
                        .then(ClientCommandManager.literal("add")
                            .executes(ctx -> { toggleProtect(class_310.method_1551()); return 1; })))
                    .then(ClientCommandManager.literal("jobs")
                        .executes(ctx -> {
                            openScreenNextTick(() -> new JobsTab(null));
                            return 1;
                        })
                        .then(ClientCommandManager.literal("reset")
                            .executes(ctx -> {
                                // Only resets the job session; the confirmation is always shown.
                                JobTracker.resetSession();
                                chat(I18n.t("Job-Sitzung zurückgesetzt."), class_124.field_1060);
                                return 1;
                            })))
                    .then(ClientCommandManager.literal("hand")
                        .executes(ctx -> { openScreenNextTick(() -> new HandEditScreen(null)); return 1; }))
                    .then(ClientCommandManager.literal("schild")
                        .executes(ctx -> { openScreenNextTick(() -> new SignStudioScreen(null)); return 1; }))
                    .then(ClientCommandManager.literal("handel")
                        .executes(ctx -> { openScreenNextTick(() -> new TradeTab(null)); return 1; }))
                    .then(ClientCommandManager.literal("watch")
                        .executes(ctx -> {
                            // Entries are numbered from 1 in chat, matching the number /multimod
                            // watch remove expects.
                            List<AhDeals.Watch> list = AhDeals.watchlist();
                            if (list.isEmpty())
                                chat(I18n.t("Watchlist ist leer. Hinzufügen: /multimod watch add <maxpreis> <item>"),
                                        class_124.field_1080);
                            for (int i = 0; i < list.size(); i++)
                                chat((i + 1) + ". " + list.get(i).query()
                                        + I18n.t(" – bis ") + MarketPrices.money(list.get(i).maxPrice(), true)
                                        + I18n.t(" pro Stück"), class_124.field_1054);
                            return 1;
                        })
                        .then(ClientCommandManager.literal("add")
                            .then(ClientCommandManager.argument("maxpreis", StringArgumentType.word())
                                .then(ClientCommandManager.argument("item", StringArgumentType.greedyString())
                                    .executes(ctx -> {
                                        // parseMoney signals an unreadable price with NaN; the
                                        // command then returns 0 and nothing is added. The hint
                                        // names forms like 3M, 500k or 25000.
                                        double max = AhDeals.parseMoney(StringArgumentType.getString(ctx, "maxpreis"));
                                        if (Double.isNaN(max)) {
                                            chat(I18n.t("Ungültiger Preis – z. B. 3M, 500k oder 25000"),
                                                    class_124.field_1061);
                                            return 0;
                                        }
                                        // The greedy item text is used as the watch query
                                        // unchanged; the confirmation formats the max price
                                        // through MarketPrices.money.
                                        String item = StringArgumentType.getString(ctx, "item");
                                        AhDeals.addWatch(item, max);
                                        chat(String.format(I18n.t("Watchlist: „%s“ bis %s pro Stück"),
                                                item, MarketPrices.money(max, true)), class_124.field_1060);
                                        return 1;
                                    }))))
                        .then(ClientCommandManager.literal("remove")
                            .then(ClientCommandManager.argument("nr", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    // The argument is at least 1 and turned into a zero-based
                                    // index, so "remove 2" asks AhDeals to drop index 1;
                                    // removeWatch returns false when no such entry exists.
                                    boolean ok = AhDeals.removeWatch(IntegerArgumentType.getInteger(ctx, "nr") - 1);
                                    chat(ok ? I18n.t("Eintrag entfernt.") : I18n.t("Diese Nummer gibt es nicht."),
                                            ok ? class_124.field_1060 : class_124.field_1061);
                                    return 1;
                                }))))
                    .then(ClientCommandManager.literal("spray")
                        .executes(ctx -> { chat(BuildHelper.status(), class_124.field_1080); return 1; })
                        .then(ClientCommandManager.argument("modus_oder_farbe", StringArgumentType.word())
                            .suggests((ctx, b) -> {
                                // Suggests "modus" plus the value from method_15434 for each
                                // class_1767 constant, since a colour word is passed to
                                // BuildHelper.setColor.
                                b.suggest("modus");
                                for (class_1767 col : class_1767.values()) b.suggest(col.method_15434());
                                return b.buildFuture();
                            })
                            .executes(ctx -> {
                                // "modus" or "mode", in any letter case, toggles the mode; any
                                // other word is tried as a colour, and setColor returning false
                                // reports it as unknown.
                                String a = StringArgumentType.getString(ctx, "modus_oder_farbe");
                                if (a.equalsIgnoreCase("modus") || a.equalsIgnoreCase("mode"))
                                    BuildHelper.toggleMode();
                                else if (!BuildHelper.setColor(a))
                                    chat(I18n.t("Unbekannte Farbe: ") + a, class_124.field_1061);
                                return 1;
                            })))
                    .then(ClientCommandManager.literal("spiel")
                        .then(ClientCommandManager.argument("runde", StringArgumentType.word())
                            .executes(ctx -> {
                                // The round id is handed to GamesTab first, then the tab is queued
                                // for the next tick and Party.join runs right away with the same
                                // id.
                                String rid = StringArgumentType.getString(ctx, "runde");
                                GamesTab.prepareJoin(rid);
                                openScreenNextTick(() -> new GamesTab(null));
                                Party.join(rid);
                                return 1;
                            })))
                    .then(ClientCommandManager.literal("ahsuche")
                        .then(ClientCommandManager.argument("suche", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                // The rest of the line, spaces included, is the search text.
                                AhSearch.start(StringArgumentType.getString(ctx, "suche"));
                                return 1;
                            })))
                    .then(ClientCommandManager.literal("tool")
                        .requires(s -> DropHiderConfig.isModuleEnabled(DropHiderConfig.Module.TOOL_STATS))
                        .executes(ctx -> { openScreenNextTick(() -> new ToolStatsTab(null)); return 1; }))
                    .then(ClientCommandManager.literal("ec")
                        .requires(s -> DropHiderConfig.isModuleEnabled(DropHiderConfig.Module.EC_HUB))
                        .executes(ctx -> {
                            // Hauptschalter umschalten.
                            boolean on = !DropHiderConfig.ecHubEnabled;
                            // The new state is the negation of the current config flag;
                            // EnderChestHub.setEnabled applies it, and the message key and colour
                            // follow it.
                            EnderChestHub.setEnabled(on);
                            notifyChat(on ? "message.drophider.ec_hub.on" : "message.drophider.ec_hub.off", on);
                            return 1;
                        })
                        .then(ClientCommandManager.literal("debug")
                            .executes(ctx -> {
                                // toggleDebug returns the new debug state, which picks the key and
                                // colour.
                                boolean on = EnderChestHub.toggleDebug();
                                notifyChat(on ? "message.drophider.ec_hub.debug.on"
                                        : "message.drophider.ec_hub.debug.off", on);
                                return 1;
                            }))
                        .then(ClientCommandManager.literal("style")
                            .executes(ctx -> {
                                // The returned style number is appended to the key, e.g. style 2
                                // gives "message.drophider.ec_hub.style.2".
                                int style = EnderChestHub.cycleStyle();
                                notifyChat("message.drophider.ec_hub.style." + style, true);
                                return 1;
                            }))
                        .then(ClientCommandManager.literal("reset")
                            .executes(ctx -> {
                                // Always confirmed in the success colour.
                                EnderChestHub.resetPosition();
                                notifyChat("message.drophider.ec_hub.reset", true);
                                return 1;
                            }))));
        });
    }

    /**
     * Toggles break protection for the item type in the main hand; reached by the protect key and
     * by /multimod break add.
     */
    private static void toggleProtect(class_310 client) {
        if (client.field_1724 == null) return;
        class_1799 hand =
                client.field_1724.method_6047();
        // Rejects an empty hand and any stack for which method_7963 is false, with the hint to
        // hold a tool, weapon or armour.
        if (hand.method_7960() || !hand.method_7963()) {
            chat(I18n.t("Erst ein Werkzeug, eine Waffe oder Rüstung in die Hand nehmen."),
                    class_124.field_1061);
            return;
        }
        // The toggle is keyed by hand.method_7909() rather than the stack, and its return value
        // decides which message and colour follow the item name.
        boolean on = BreakGuard.toggle(hand.method_7909());
        chat(hand.method_7964().getString()
                + (on ? I18n.t(" wird jetzt geschützt.") : I18n.t(" nicht mehr geschützt.")),
                on ? class_124.field_1060 : class_124.field_1080);
    }

    /** Erkannte Dauer als laufenden Timer starten. */
    private static int timerStart(String dauer, String name) {
        // Timers.parse returns a count of seconds; zero or less means the text was not recognised.
        // The command then returns 0 and no timer starts.
        int sec = Timers.parse(dauer);
        if (sec <= 0) {
            chat(I18n.t("Dauer nicht erkannt – z. B. 10min, 1h30m, 90s oder 2:30."),
                    class_124.field_1061);
            return 0;
        }
        Timers.start(name, sec);
        return 1;
    }

    /**
     * Prints one line per running timer as name and Timers.format of its remaining time, or a
     * start hint when none is running.
     */
    private static void timerList() {
        List<Timers.Timer> list = Timers.running();
        if (list.isEmpty()) {
            chat(I18n.t("Kein Timer aktiv. Start: /timer start 10min [Name]"), class_124.field_1080);
            return;
        }
        for (Timers.Timer t : list)
            chat(t.name() + " – " + Timers.format(t.left()), class_124.field_1080);
    }

    /**
     * Every command reply goes through here: a fixed-colour "MULTIMOD » " prefix followed by the
     * text in the given formatting. With no player nothing is shown, and false places the line in
     * chat rather than the action bar.
     */
    private static void chat(String text, class_124 color) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(
                class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                        .method_10852(class_2561.method_43470(text).method_27692(color)), false);
    }

    /** Kurzbefehl mit Spieler-Namens-Vervollstaendigung (aus der Tabliste). */
    private static LiteralArgumentBuilder<FabricClientCommandSource> alias(
            String name, String target) {
        // Without arguments the bare target is sent; with arguments they are appended after one
        // space. Suggestions come from the player list, and with no connection none are offered.
        return ClientCommandManager.literal(name)
                .executes(ctx -> sendServerCommand(target))
                .then(ClientCommandManager.argument("args", StringArgumentType.greedyString())
                        .suggests((ctx, b) -> {
                            class_634 con =
                                    class_310.method_1551().method_1562();
                            if (con == null) return b.buildFuture();
                            // The whole remaining input is the prefix, compared in lowercase, so a
                            // name matches only if it starts with everything typed so far,
                            // including text after a space.
                            String typed = b.getRemaining().toLowerCase(Locale.ROOT);
                            for (class_640 info : con.method_2880()) {
                                String player = info.method_2966().name();
                                if (player.toLowerCase(Locale.ROOT).startsWith(typed))
                                    b.suggest(player);
                            }
                            return b.buildFuture();
                        })
                        .executes(ctx -> sendServerCommand(target + " "
                                + StringArgumentType.getString(ctx, "args"))));
    }

    /**
     * The command string carries no leading slash and goes out through the player's field_3944.
     * Without a player nothing is sent, but 1 is still returned.
     */
    private static int sendServerCommand(String command) {
        class_746 p = class_310.method_1551().field_1724;
        if (p != null) p.field_3944.method_45730(command);
        return 1;
    }

    /** Startet den Runtime-Code eines Moduls (idempotent). */
    public static void activateModule(DropHiderConfig.Module module) {
        // Only TOOL_STATS and EC_HUB have startup code; every other module falls to the empty
        // default branch. Each flag is set before its start call, so repeated calls for an enabled
        // module start it once.
        switch (module) {
            case TOOL_STATS -> {
                if (!toolTrackerStarted) {
                    toolTrackerStarted = true;
                    ToolMiningTracker.initialize();
                }
            }
            case EC_HUB -> {
                if (!ecHubStarted) {
                    ecHubStarted = true;
                    EnderChestHub.register();
                }
            }
            default -> {}
        }
    }

    /** Oeffnet den Screen zur naechsten Client-Tick-Phase (fuer Commands). */
    public static void openScreenNextTick(Supplier<class_437> screen) {
        // Stores only the supplier; the tick handler creates and opens the screen on its next run,
        // replacing any supplier not yet taken.
        pendingScreen = screen;
    }

    /** Bestaetigung im Chat (Modul-Kommandos). */
    private static void notifyChat(String key, boolean on) {
        // Unlike notify, the full translation key is given and the line goes to chat; success uses
        // the green-style formatting field_1060 and the off state field_1061.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        client.field_1724.method_7353(
                class_2561.method_43471(key)
                        .method_27692(on ? class_124.field_1060 : class_124.field_1061),
                false);
    }

    /**
     * Builds the key from the feature name, e.g. feature "drops" with active true gives
     * "message.drophider.drops.on", and shows it in the action bar; with no player nothing is
     * shown.
     */
    private static void notify(class_310 client, String feature, boolean active) {
        if (client.field_1724 == null) return;
        class_2561 msg = class_2561.method_43471(
                "message.drophider." + feature + (active ? ".on" : ".off"))
                .method_27692(active ? class_124.field_1060 : class_124.field_1061);
        client.field_1724.method_7353(msg, true); // Aktionsleiste
    }

}
