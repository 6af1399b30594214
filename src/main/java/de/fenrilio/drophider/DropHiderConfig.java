/*
 * Holds the mod's client settings as public static volatile fields. It also holds three concurrent
 * collections (per-module switches, hidden particle ids and per-sound volume overrides) and the
 * lookups built on them. Other code reads and writes the fields directly. load() fills them from
 * drophider.properties in the Fabric config directory, and save() writes them all back, so a new
 * setting needs a field, a line in load() and a line in save() with the same key. isModuleActive
 * combines each module switch with the master flag modEnabled, and shouldHideParticle and
 * soundMultiplier both check it first. soundMultiplier caches one product per id in
 * multiplierCache, and setVolume, resetVolumes and load() all clear that cache when they change
 * volumes.
 */
package de.fenrilio.drophider;

import de.fenrilio.drophider.gui.ui.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2396;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared configuration for the MULTIMOD client features. All fields are
 * volatile; values are persisted as simple flat keys in
 * {@code config/drophider.properties}.
 */
public final class DropHiderConfig {

    /**
     * Logger for the warnings in load() and save(). IOExceptions from reading or writing the file
     * are logged here and do not propagate to callers.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("drophider");

    public static final class_2960 CHERRY_LEAVES = class_2960.method_60655("minecraft", "cherry_leaves");

    /**
     * shouldHideParticle compares each resolved particle id against this when hideRain is set. So
     * rain is hidden by the flag even when its id is not in hiddenParticles.
     */
    private static final class_2960 RAIN_PARTICLE = class_2960.method_60655("minecraft", "rain");

    /**
     * Each setting is its own volatile static, so a write on one thread is visible to the next
     * read on another. A group of related fields, such as an X, Y and scale, is still not updated
     * as one unit. The defaults here are repeated as literal fallbacks in load(), so changing a
     * default means changing both places.
     */
    public static volatile boolean hideDrops = true;
    /** Hide block-break particles. */
    public static volatile boolean hideBreakParticles = true;
    /** Hide rain (the rain particle). */
    public static volatile boolean hideRain = false;
    /** Hide snow. */
    public static volatile boolean hideSnow = false;
    /** Hide clouds in the world. */
    public static volatile boolean hideClouds = false;
    public static volatile boolean emptyMarkers = true;
    public static volatile boolean emptyMarkersExpire = false;
    /**
     * load() raises this to at least 1, so a stored 0 or -5 becomes 1. Unparseable text first
     * falls back to 10.
     */
    public static volatile int emptyMarkersMinutes = 10;

    public static volatile boolean priceAh = true;
    public static volatile boolean priceMarket = true;
    public static volatile boolean priceAbc = true;
    public static volatile boolean containerValue = true;
    public static volatile boolean containerValueDesc = true;
    public static volatile boolean containerValueFormatted = true;
    public static volatile boolean sellTip = true;
    public static volatile boolean shulkerValue = true;
    public static volatile boolean inventoryValue = true;
    public static volatile boolean sellMarks = true;
    public static volatile boolean inventoryButtons = true;
    public static volatile boolean invButtonsLocked = false;
    public static volatile boolean signConfirm = true;
    public static volatile boolean renameConfirm = true;
    public static volatile boolean linkProtection = true;
    public static volatile boolean offhandLock = false;
    public static volatile boolean breakProtect = true;
    /** Warning threshold for normal tools. */
    public static volatile int breakThreshold = 10;
    /** Warning threshold for the fishing rod. */
    public static volatile int breakThresholdRod = 5;
    /** Only warn for enchanted items. */
    public static volatile boolean breakOnlyEnchanted = true;
    public static volatile boolean breakTitle = true;
    public static volatile boolean breakSound = true;
    public static volatile boolean breakPreWarn = true;
    public static volatile boolean breakArmor = true;

    /**
     * Free-text command strings. They are stored and reloaded verbatim with no trimming, and an
     * absent key reads back as the empty string.
     */
    public static volatile String breakCmdWarn = "";
    public static volatile String breakCmdRepair = "";
    public static volatile String breakCmdInvFull = "";
    public static volatile boolean invFullWarn = false;
    /**
     * Read with intVal and no range clamp, so any parseable int is kept. Non-numeric text falls
     * back to 2.
     */
    public static volatile int invFullMode = 2;
    public static volatile boolean breakHud = true;
    /**
     * Like invFullMode, taken as stored when parseable. Otherwise it falls back to 0.
     */
    public static volatile int breakHudMode = 0;
    public static volatile boolean breakHudArmor = true;
    /** HUD position as 0..1 fractions of the screen. */
    public static volatile float breakHudX = 0.01f;
    public static volatile float breakHudY = 0.70f;
    /** HUD scale factor. */
    public static volatile float breakHudScale = 1.0f;
    public static volatile boolean textOnlyHud = false;
    /** Mod language: "auto" or a language code. */
    public static volatile String language = "auto";
    public static volatile boolean textOnlyChatLogs = false;
    public static volatile boolean jobHud = true;
    public static volatile boolean jobShowMoney = true;
    public static volatile boolean jobShowXp = true;
    public static volatile boolean jobShowLevelUp = true;
    public static volatile boolean jobShowTime = true;
    public static volatile boolean jobHideActionBar = false;
    public static volatile boolean jobHideIdle = true;
    public static volatile int jobPauseSeconds = 30;
    public static volatile int jobHideMinutes = 10;
    /**
     * HUD positions and scales are written with Float.toString and read back with floatVal. For
     * example, 0.80f is stored as "0.8" and reads back as the same float.
     */
    public static volatile float jobHudX = 0.80f;
    public static volatile float jobHudY = 0.30f;
    public static volatile float jobHudScale = 1.0f;
    public static volatile boolean jobQuestHud = true;
    public static volatile boolean jobQuestAuto = true;
    public static volatile boolean jobQuestBonus = false;
    public static volatile float jobQuestHudX = 0.80f;
    public static volatile float jobQuestHudY = 0.55f;
    public static volatile float jobQuestHudScale = 1.0f;

    /** Default color code ('&7' = gray). */
    public static volatile String signColor = "&7";
    /**
     * Plain string with no validation. load() restores "OVERVIEW" when the key is absent.
     */
    public static volatile String lastTab = "OVERVIEW";
    public static volatile String lcRole = "";
    public static volatile boolean priceHistory = true;
    public static volatile boolean shardTooltip = true;
    public static volatile boolean shardHud = false;
    public static volatile boolean rtpHud = true;
    public static volatile boolean afkWarn = true;
    public static volatile boolean afkSound = true;
    public static volatile boolean textReplace = true;
    public static volatile boolean amountHelper = true;
    public static volatile boolean depositButtons = true;
    public static volatile boolean depositKeepHotbar = true;
    public static volatile boolean contentPreview = true;
    public static volatile boolean rainbowEnchants = true;
    public static volatile boolean hiddenEnchants = true;
    /** Rainbow color cycle duration in milliseconds. */
    public static volatile int rainbowCycleMs = 5000;
    public static volatile boolean rarityHighlight = true;
    public static volatile boolean signMemory = true;
    public static volatile float infoHudX = 0.80f;
    public static volatile float infoHudY = 0.05f;
    public static volatile float infoHudScale = 1.0f;

    public static volatile boolean blockHud = true;

    /** Chat filters for incoming money, separated by "||". */
    public static volatile String moneyFilters = "$ erhalten.||$ gegeben.||OPSUCHT » Du hast deinen Lohn von";

    public static volatile boolean chatLogOpsRight = false;

    public static volatile boolean emotesEnabled = true;
    public static volatile boolean emoteEffects = true;
    public static volatile boolean emoteMusic = true;

    /** Countdown timer presets, semicolon separated: "<name>|<seconds>". */
    public static volatile String timerPresets = "5 Minuten|300;10 Minuten|600;30 Minuten|1800;1 Stunde|3600";
    /** The running countdown, empty = none. */
    public static volatile String timerRunning = "";
    /** Show the running countdown in a HUD. */
    public static volatile boolean timerHud = true;
    /**
     * The sortMode below is clamped to 0..1 in load(), so a stored 7 becomes 1 and -3 becomes 0.
     * Values set at runtime are saved as they are.
     */
    public static volatile boolean sortEnabled = true;
    /** Sort mode, 0 or 1. */
    public static volatile int sortMode = 0;
    /** Play a sound when the countdown ends. */
    public static volatile boolean timerSound = true;
    /** Title when the timer runs out. */
    public static volatile boolean timerTitle = true;
    public static volatile float timerHudX = 0.02f;
    public static volatile float timerHudY = 0.30f;
    public static volatile float timerHudScale = 1.0f;
    public static volatile boolean tpReport = true;

    public static volatile boolean elytraHud = true;
    public static volatile float elytraHudX = 0.72f;
    public static volatile float elytraHudY = 0.40f;
    public static volatile float elytraHudScale = 1.0f;

    public static volatile boolean dailyRemind = true;
    /**
     * Stored and reloaded verbatim as strings. This class never parses them, and an absent key
     * gives the empty string.
     */
    public static volatile String dailyLast = "";
    public static volatile String weeklyLast = "";

    /**
     * Opaque string, saved and loaded unchanged. This class never interprets it.
     */
    public static volatile String gameScores = "";

    /** Shared HUD design. "" = default. */
    public static volatile String hudLook = "";

    /** Mod-wide UI theme colors. "" = default. */
    public static volatile String themeColors = "";

    /**
     * tagText, tagIcon and tagAnim are opaque strings here. They are saved and loaded without
     * validation.
     */
    public static volatile String tagText = "";
    public static volatile String tagIcon = "";
    public static volatile String tagAnim = "";
    /** Speed of the chat-tag animation: 0 slow, 1 normal, 2 fast. */
    public static volatile int tagAnimSpeed = 1;
    public static volatile boolean tagsAnimShow = true;
    public static volatile boolean tagsShow = true;
    public static volatile boolean tagHideRole = false;
    public static volatile boolean tagSelf = true;
    public static volatile boolean mmBadge = true;

    public static volatile boolean anvilEmptyName = true;
    public static volatile boolean hideOffhand = false;
    public static volatile boolean emoteShowOthers = true;
    public static volatile boolean emoteThirdPerson = true;
    /** Entries of the emote wheel, comma-separated. */
    public static volatile String emoteWheel = "wave,clap,cheer,dance,dab,facepalm,victory,shrug";

    /**
     * The three comma-separated block lists below are kept as single raw strings that this class
     * never splits. When their keys are absent, load() keeps the current values of chatBlockUsers
     * and chatBlockWords, but chatBlockNicks falls back to the empty string.
     */
    public static volatile boolean chatBlock = true;
    /** Blocked users, comma-separated. */
    public static volatile String chatBlockUsers = "";
    /** Blocked nicknames, comma-separated. */
    public static volatile String chatBlockNicks = "";
    /** Blocked words, comma-separated. */
    public static volatile String chatBlockWords = "67";

    public static volatile float blockHudX = 0.42f;
    public static volatile float blockHudY = 0.02f;
    public static volatile float blockHudScale = 1.0f;

    public static volatile boolean safetyMode = false;
    public static volatile boolean breakBlockOffhand = true;
    public static volatile boolean itemHighlight = true;
    public static volatile boolean tooltipColors = true;
    /**
     * Read with intVal and no range clamp. Unparseable text gives 5.
     */
    public static volatile int tooltipIntensity = 5;

    public static volatile boolean hideArmor = false;
    public static volatile int hideArmorWho = 0;
    /** Which armor pieces to hide, comma-separated. */
    public static volatile String hideArmorParts = "HELMET,CHESTPLATE,LEGGINGS,BOOTS,ELYTRA";
    public static volatile boolean invWidget = false;
    public static volatile int invWidgetDesign = 1;
    public static volatile boolean invWidgetVertical = false;
    /** Widget position as 0..1 fractions of the screen, scale factor. */
    public static volatile float invWidgetX = 0.02f;
    public static volatile float invWidgetY = 0.35f;
    public static volatile float invWidgetScale = 1.0f;
    public static volatile boolean armorWidget = false;
    public static volatile int armorWidgetDesign = 0;
    public static volatile boolean armorWidgetDocked = true;
    /** Free widget position as 0..1 fractions of the screen, scale factor. */
    public static volatile float armorWidgetX = 0.02f;
    public static volatile float armorWidgetY = 0.85f;
    public static volatile float armorWidgetScale = 1.0f;
    public static volatile float hotbarOffX = 0.0f;
    public static volatile float hotbarOffY = 0.0f;
    public static volatile float hotbarScale = 1.0f;
    public static volatile boolean breakStats = true;
    public static volatile boolean rtpReplaceMenu = false;
    public static volatile String rtpFavorites = "";
    public static volatile boolean rtpPlotMenu = true;
    public static volatile boolean rtpFarmHop = true;
    /**
     * Raw string, persisted verbatim. This class never parses its contents.
     */
    public static volatile String rtpCooldowns = "";
    public static volatile String rtpLastWorld = "farm";
    public static volatile String rtpLastTarget = "";
    public static volatile String rtpLastFarm = "";
    public static volatile boolean minionOverlay = true;
    public static volatile boolean trashBin = true;
    public static volatile boolean gameInvites = true;
    public static volatile boolean minionNotify = true;
    public static volatile boolean minionUpgradeRemind = true;
    public static volatile boolean ahReturn = true;
    public static volatile boolean autoFly = true;
    public static volatile boolean homeMenu = true;
    public static volatile boolean marketMenu = true;
    public static volatile boolean updateChatNotice = false;
    public static volatile boolean marketSellUndercut = true;
    public static volatile String marketHistory = "";
    public static volatile String marketSellBlack = "";
    public static volatile String marketSellWhite = "";
    /** Modus der Market-Sell-Liste: false = Blacklist, true = Whitelist. */
    public static volatile boolean marketSellWhiteMode = false;
    public static volatile boolean guardianDesign = false;
    public static volatile String homeFavorites = "";
    public static volatile boolean chatMenu = true;
    public static volatile boolean partnerLive = true;
    public static volatile boolean usageStats = true;
    public static volatile boolean usageHud = true;
    public static volatile boolean usageHudPermanent = false;
    public static volatile boolean usageHudOpsuchtFormat = false;
    public static volatile boolean slotInfo = true;
    public static volatile boolean muteAnvil = false;
    public static volatile boolean speedTooltip = true;
    public static volatile boolean shardShopTooltip = true;
    public static volatile boolean speedPanel = true;
    public static volatile boolean hideTalismanOffhand = false;
    public static volatile boolean hideHeadModels = false;
    public static volatile boolean craftButtons = true;
    public static volatile boolean smolPeople = false;
    public static volatile boolean kistenAreasOnly = false;
    public static volatile boolean kistenFixedEnabled = true;
    public static volatile boolean kistenButton = true;
    public static volatile boolean kistenQuick = false;
    public static volatile boolean kistenWrongMark = true;
    public static volatile boolean kistenWaypoint = true;
    public static volatile boolean kistenParticles = true;
    public static volatile boolean kistenFrame = true;
    public static volatile boolean kistenBackup = true;
    public static volatile int kistenTooltip = 1;
    public static volatile int kistenButtonDx = 0;
    public static volatile int kistenButtonDy = 0;
    public static volatile boolean kistenButtonCustom = false;
    public static volatile boolean kistenButtonLocked = false;
    public static volatile String kistenBackupDay = "";
    public static volatile boolean f5Mannequin = false;
    public static volatile boolean f5SmallItem = false;
    public static volatile boolean f5OffhandStill = false;
    public static volatile boolean tresorOverlay = true;
    public static volatile boolean petSlot = true;
    public static volatile boolean hidePets = false;
    public static volatile boolean reiItems = true;
    public static volatile boolean liveTitleToChat = true;
    public static volatile boolean battlepassMarks = true;
    public static volatile String jobTracked = "Minenarbeiter,Holzfäller,Gräber,Jäger,Fischer,Farmer,Builder";
    public static volatile boolean jobOnlyFarm = false;
    public static volatile int jobHudAlpha = 35;
    public static volatile int invFullInterval = 3;
    public static volatile boolean dealAlarm = true;
    /**
     * load() clamps dealPercent to 10..95 and dealMinSaving to at least 0. Values assigned at
     * runtime are written by save() exactly as held.
     */
    public static volatile int dealPercent = 70;
    public static volatile int dealMinSaving = 10000;
    public static volatile boolean slotLock = true;
    /**
     * Raw string, persisted verbatim. This class never parses it.
     */
    public static volatile String lockedSlots = "";
    public static volatile boolean hideDamage = false;
    public static volatile boolean chestTrackerEnabled = true;
    public static volatile boolean hudEnabled = true;
    public static volatile float hudX = 0.5f;
    public static volatile float hudY = 0.85f;
    public static volatile float hudScale = 1.0f;
    public static volatile int chestHudDesign = 0;
    public static volatile boolean sprayHelper = true;
    public static volatile boolean easyMarket = true;
    public static volatile int sprayMode = 0;
    public static volatile int sprayColor = 0;
    public static volatile boolean mapHud = true;
    public static volatile boolean mapHudText = true;
    public static volatile boolean mapHudErrors = true;
    public static volatile boolean mapHudArrow = true;
    public static volatile float mapHudX = 0.83f;
    public static volatile float mapHudY = 0.03f;
    public static volatile float mapHudScale = 1.0f;
    public static volatile boolean ecHubEnabled = true;
    public static volatile boolean ecHubAutoLoad = false;
    /**
     * Both offsets default to Integer.MIN_VALUE. It round-trips through save() as "-2147483648",
     * which intVal parses back exactly, so the value survives a restart.
     */
    public static volatile int ecHubDx = Integer.MIN_VALUE;
    public static volatile int ecHubDy = Integer.MIN_VALUE;
    /**
     * load() clamps this to 0..2, so a stored 5 becomes 2.
     */
    public static volatile int ecHubStyle = 0;
    public static volatile boolean hideFireOverlay = false;
    public static volatile boolean hideWaterOverlay = false;
    public static volatile boolean hideWallOverlay = false;
    public static volatile boolean hidePumpkinOverlay = false;
    public static volatile boolean hidePowderSnowOverlay = false;

    /**
     * Private constructor: the class is only a holder of statics and is never instantiated.
     */
    private DropHiderConfig() {}

    /**
     * Each constant's name() forms the properties key "module.<NAME>" in load() and save().
     * Renaming a constant therefore makes existing files fall back to enabled for it. The static
     * block below seeds every constant with true.
     */
    public enum Module {
        DROP_HIDER,
        CHEST_TRACKER,
        EC_HUB,
        CHAT_LOGS,
        TOOL_STATS,
        QUESTS,
        AH_PRICES,
        BREAK_GUARD,
        JOBS
    }

    /** Modul -> aktiviert. Standard an. */
    private static final java.util.Map<Module, Boolean> moduleEnabled = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        // Seeds every module as enabled, so the map has an entry for each constant before load()
        // runs. getOrDefault in the accessors also answers true for any entry that is missing.
        for (Module m : Module.values()) {
            moduleEnabled.put(m, true);
        }
    }

    /**
     * Needs both the master switch and the module's own switch. For example, with modEnabled false
     * and the module on, this returns false while isModuleEnabled returns true.
     */
    public static boolean isModuleActive(Module module) {
        return modEnabled && moduleEnabled.getOrDefault(module, true);
    }

    /**
     * Reports only the stored per-module choice and ignores the master switch. save() uses this so
     * each module's own setting is kept while the master switch is off.
     */
    public static boolean isModuleEnabled(Module module) {
        return moduleEnabled.getOrDefault(module, true);
    }

    /**
     * Stores the choice and calls DropHider.activateModule only when enabling. Disabling just
     * flips the map entry. Nothing is written to disk here, so persisting needs a separate save()
     * call.
     */
    public static void setModuleEnabled(Module module, boolean enabled) {
        moduleEnabled.put(module, enabled);
        if (enabled) {
            DropHider.activateModule(module);
        }
    }

    /**
     * Initialized in textual order after the static block above, which does not read it. load()
     * sets it from the key modEnabled, defaulting to true.
     */
    public static volatile boolean modEnabled = true;

    /** Master switch of the mod. */
    public static boolean isActive() {
        // Only the master flag; per-module switches are not consulted here.
        return modEnabled;
    }

    // --- Partikelverstecker: Liste hidden particles ----------------------

    private static final Set<class_2960> hiddenParticles = ConcurrentHashMap.newKeySet();

    /**
     * Hides a particle type when its registry id is in hiddenParticles, or when hideRain is set
     * and the id equals RAIN_PARTICLE. Returns false at once when the DROP_HIDER module is
     * inactive, including when the master switch is off.
     */
    public static boolean shouldHideParticle(class_2396<?> type) {
        if (!isModuleActive(Module.DROP_HIDER)) return false;
        // Regen über das Option-Flag; alles andere über die Liste.
        if (!hideRain && hiddenParticles.isEmpty()) return false;
        // The id comes from the registry reached through class_7923.field_41180. The early return
        // above skips this lookup whenever nothing could match, that is, hideRain off and an empty
        // set.
        class_2960 id = class_7923.field_41180.method_10221(type);
        // A type with no id is treated as visible.
        if (id == null) return false;
        // Example: hideRain true, an empty set and a type whose id is minecraft:rain gives true.
        // The same type with hideRain false gives false unless its id was added to the set.
        return hiddenParticles.contains(id) || (hideRain && id.equals(RAIN_PARTICLE));
    }

    /**
     * Checks only the explicit set. hideRain is not considered, so the rain id reports false
     * unless it was added to the set itself.
     */
    public static boolean isParticleHidden(class_2960 id) {
        return hiddenParticles.contains(id);
    }

    /**
     * Adds or removes one id. Adding an id twice leaves one entry, and removing an absent id does
     * nothing. The change is in memory only until save() runs.
     */
    public static void setParticleHidden(class_2960 id, boolean hidden) {
        if (hidden) {
            hiddenParticles.add(id);
        } else {
            hiddenParticles.remove(id);
        }
    }

    /** Alle registrierten Partikel-Ids, sortiert nach Name. */
    public static List<class_2960> allParticleIds() {
        // Copies the registry's key set into a new list and sorts it by toString. Callers get a
        // fresh list in text order of that string form and may modify it freely.
        List<class_2960> ids = new ArrayList<>(class_7923.field_41180.method_10235());
        ids.sort(Comparator.comparing(class_2960::toString));
        return ids;
    }

    /** Ob <i>alle</i> Partikel versteckt sind. */
    public static boolean areAllParticlesHidden() {
        // Builds the full sorted list on every call. With an empty registry this answers false
        // rather than the true that containsAll alone would give. Ids in the set that are not
        // registered do not affect the result.
        List<class_2960> ids = allParticleIds();
        return !ids.isEmpty() && hiddenParticles.containsAll(ids);
    }

    /** Ein-/Ausschalten ALLER Partikel. */
    public static void setAllParticlesHidden(boolean hidden) {
        // Hiding adds every currently registered id. Showing clears the whole set, including ids
        // loaded from the file that are not registered, so a later save() drops them as well.
        if (hidden) {
            hiddenParticles.addAll(allParticleIds());
        } else {
            hiddenParticles.clear();
        }
    }

    // --- Audio & Sounds: Lautstärke je Sound -----------------------------

    /** Lautstärke-Überschreibung je Sound-Schlüssel ({@code ns:pfad}) — nur
     *  Werte <i>ungleich</i> 1. Fehlt der Schlüssel: unverändert abspielen. */
    private static final Map<String, Float> volumes = new ConcurrentHashMap<>();

    /** Multiplikator-Cache je Sound-Id. Wird bei {@link #setVolume} geleert. */
    private static final Map<class_2960, Float> multiplierCache = new ConcurrentHashMap<>();

    /**
     * Absent keys read as 1. This matches setVolume, which removes a key instead of storing 1.
     */
    public static float getVolume(String key) {
        return volumes.getOrDefault(key, 1f);
    }

    /** Auf 5 % gerundet und auf 0..2 begrenzt. */
    public static float snapVolume(float v) {
        // Multiplies by 20, rounds to the nearest int, divides back, then clamps. Examples: 0.63
        // becomes 12.6, rounds to 13 and gives 0.65. 3.0 becomes 60, gives 3.0 and is clamped to
        // 2.0. -0.1 becomes -2, gives -0.1 and is clamped to 0. Math.round of NaN is 0, so NaN
        // snaps to 0.
        return Math.max(0f, Math.min(2f, Math.round(v * 20f) / 20f));
    }

    /** Setzt die Lautstärke eines Schlüssels. 1 löscht den Eintrag statt ihn zu
     *  füllen. */
    public static void setVolume(String key, float value) {
        // Snapping before the comparison means 1.02 becomes 20.4, rounds to 20 and gives 1.0. The
        // key is then removed rather than keeping a near-1 value.
        float v = snapVolume(value);
        // Tolerance comparison instead of ==, so a result that is 1 only up to float rounding
        // still counts as 1 and removes the key.
        if (Math.abs(v - 1f) < 0.001f) {
            volumes.remove(key);
        } else {
            volumes.put(key, v);
        }
        // Clears every cached multiplier, not just this key's. One key such as ns:entity feeds the
        // product for every id whose path starts with that dotted prefix, so one change can alter
        // many cached results.
        multiplierCache.clear();
    }

    /**
     * Drops all overrides and the cache together, so soundMultiplier cannot return a product built
     * from removed entries.
     */
    public static void resetVolumes() {
        volumes.clear();
        multiplierCache.clear();
    }

    /**
     * Lautstärke-Faktor für einen Sound — das Produkt aller Einträge entlang des
     * Punktwegs ({@code entity}, {@code entity.experience_orb}, ...).
     *
     * @return {@code 0} mutet, {@code 1} lässt in Ruhe
     */
    public static float soundMultiplier(class_2960 id) {
        // With the DROP_HIDER module inactive, or the master switch off, every sound plays
        // unchanged. This check runs before the cache lookup, so toggling the module needs no
        // cache clear.
        if (!isModuleActive(Module.DROP_HIDER)) return 1f;
        // No overrides at all: answers 1 without reading or filling the cache.
        if (volumes.isEmpty()) return 1f;

        // A cached product stays valid until the next setVolume, resetVolumes or load() clears the
        // map.
        Float cached = multiplierCache.get(id);
        if (cached != null) return cached;

        // Lookup keys are built as ns + ":" + prefix. So an override only matches when its key
        // starts with the id's namespace and a colon.
        String ns = id.method_12836();
        String path = id.method_12832();
        float m = 1f;
        int from = 0;
        // Walks each dotted prefix of the path, shortest first, and multiplies in every matching
        // override. Example: path entity.experience_orb.pickup in namespace minecraft looks up
        // minecraft:entity, minecraft:entity.experience_orb and
        // minecraft:entity.experience_orb.pickup. With entity at 0.5 and entity.experience_orb at
        // 1.4 the result is 0.5 × 1.4 = 0.7, and any 0 along the way mutes the sound.
        while (true) {
            int dot = path.indexOf('.', from);
            // When no dot remains, the prefix is the whole path. The full id is therefore checked
            // last, and the loop ends on the following test.
            String prefix = dot < 0 ? path : path.substring(0, dot);
            Float v = volumes.get(ns + ":" + prefix);
            if (v != null) m *= v;
            if (dot < 0) break;
            // Resumes the search after the dot just found, so the next prefix ends at the
            // following dot.
            from = dot + 1;
        }
        // Even a product of 1 is stored, so later calls for ids with no matching key are also
        // answered from the cache.
        multiplierCache.put(id, m);
        return m;
    }

    // --- Persistence -----------------------------------------------------

    private static Path path() {
        // The file always lives directly in the Fabric config directory under the fixed name
        // drophider.properties.
        return FabricLoader.getInstance().getConfigDir().resolve("drophider.properties");
    }

    /**
     * Reads every setting from the file; a missing file returns at once and leaves all fields,
     * module switches, volumes and hidden particles as they are. For an absent key most fields
     * take the literal default written here. The exceptions are timerPresets, emoteWheel,
     * chatBlockUsers and chatBlockWords, which keep their current values. Range clamps apply only
     * here, not in save().
     */
    public static void load() {
        Path path = path();
        if (!Files.exists(path)) {
            return;
        }
        try (InputStream in = Files.newInputStream(path)) {
            Properties p = new Properties();
            p.load(in);
            // The master switch and each module.<NAME> key default to true when absent.
            modEnabled = bool(p, "modEnabled", true);
            for (Module m : Module.values()) {
                moduleEnabled.put(m, bool(p, "module." + m.name(), true));
            }
            // Fallback key: if hideDrops is absent, the key enabled is read instead. If both are
            // absent, the value is true.
            hideDrops = bool(p, "hideDrops", bool(p, "enabled", true));
            // 'hideParticles' is still read as a fallback key
            hideBreakParticles = bool(p, "hideBreakParticles", bool(p, "hideParticles", true));
            hideRain = bool(p, "hideRain", false);
            hideSnow = bool(p, "hideSnow", false);
            hideClouds = bool(p, "hideClouds", false);
            emptyMarkers = bool(p, "emptyMarkers", true);
            emptyMarkersExpire = bool(p, "emptyMarkersExpire", false);
            // Clamped to at least 1, so a stored 0 becomes 1. Unparseable text gives 10 first.
            emptyMarkersMinutes = Math.max(1, intVal(p, "emptyMarkersMinutes", 10));
            priceAh = bool(p, "priceAh", true);
            priceMarket = bool(p, "priceMarket", true);
            priceAbc = bool(p, "priceAbc", true);
            containerValue = bool(p, "containerValue", true);
            containerValueDesc = bool(p, "containerValueDesc", true);
            containerValueFormatted = bool(p, "containerValueFormatted", true);
            sellTip = bool(p, "sellTip", true);
            shulkerValue = bool(p, "shulkerValue", true);
            inventoryValue = bool(p, "inventoryValue", true);
            sellMarks = bool(p, "sellMarks", true);
            inventoryButtons = bool(p, "inventoryButtons", true);
            invButtonsLocked = bool(p, "invButtonsLocked", false);
            signConfirm = bool(p, "signConfirm", true);
            renameConfirm = bool(p, "renameConfirm", true);
            linkProtection = bool(p, "linkProtection", true);
            offhandLock = bool(p, "offhandLock", false);
            breakProtect = bool(p, "breakProtect", true);
            // No clamp: any parseable int is accepted, including 0 or negative values. Unparseable
            // text gives 10.
            breakThreshold = intVal(p, "breakThreshold", 10);
            breakThresholdRod = intVal(p, "breakThresholdRod", 5);
            breakOnlyEnchanted = bool(p, "breakOnlyEnchanted", true);
            breakTitle = bool(p, "breakTitle", true);
            breakSound = bool(p, "breakSound", true);
            breakPreWarn = bool(p, "breakPreWarn", true);
            breakArmor = bool(p, "breakArmor", true);
            // Taken verbatim through getProperty with no trimming. The empty default applies only
            // when the key is absent.
            breakCmdWarn = p.getProperty("breakCmdWarn", "");
            breakCmdRepair = p.getProperty("breakCmdRepair", "");
            breakCmdInvFull = p.getProperty("breakCmdInvFull", "");
            invFullWarn = bool(p, "invFullWarn", false);
            invFullMode = intVal(p, "invFullMode", 2);
            breakHud = bool(p, "breakHud", true);
            breakHudMode = intVal(p, "breakHudMode", 0);
            breakHudArmor = bool(p, "breakHudArmor", true);
            // Positions and scales go through floatVal. It returns the default for absent or
            // unparseable values but does no range check, so a stored 1.5 stays 1.5.
            breakHudX = floatVal(p, "breakHudX", 0.01f);
            breakHudY = floatVal(p, "breakHudY", 0.70f);
            breakHudScale = floatVal(p, "breakHudScale", 1.0f);
            textOnlyHud = bool(p, "textOnlyHud", false);
            language = p.getProperty("language", "auto");
            textOnlyChatLogs = bool(p, "textOnlyChatLogs", false);
            jobHud = bool(p, "jobHud", true);
            jobShowMoney = bool(p, "jobShowMoney", true);
            jobShowXp = bool(p, "jobShowXp", true);
            jobShowLevelUp = bool(p, "jobShowLevelUp", true);
            jobShowTime = bool(p, "jobShowTime", true);
            jobHideActionBar = bool(p, "jobHideActionBar", false);
            jobHideIdle = bool(p, "jobHideIdle", true);
            jobPauseSeconds = intVal(p, "jobPauseSeconds", 30);
            // Only jobHideMinutes gets a lower bound of 1. jobPauseSeconds on the line above is
            // taken as parsed.
            jobHideMinutes = Math.max(1, intVal(p, "jobHideMinutes", 10));
            jobHudX = floatVal(p, "jobHudX", 0.80f);
            jobHudY = floatVal(p, "jobHudY", 0.30f);
            jobHudScale = floatVal(p, "jobHudScale", 1.0f);
            jobQuestHud = bool(p, "jobQuestHud", true);
            jobQuestAuto = bool(p, "jobQuestAuto", true);
            jobQuestBonus = bool(p, "jobQuestBonus", false);
            jobQuestHudX = floatVal(p, "jobQuestHudX", 0.80f);
            jobQuestHudY = floatVal(p, "jobQuestHudY", 0.55f);
            jobQuestHudScale = floatVal(p, "jobQuestHudScale", 1.0f);
            signColor = p.getProperty("signColor", "&7");
            lastTab = p.getProperty("lastTab", "OVERVIEW");
            lcRole = p.getProperty("lcRole", "");
            priceHistory = bool(p, "priceHistory", true);
            shardTooltip = bool(p, "shardTooltip", true);
            shardHud = bool(p, "shardHud", false);
            rtpHud = bool(p, "rtpHud", true);
            afkWarn = bool(p, "afkWarn", true);
            afkSound = bool(p, "afkSound", true);
            textReplace = bool(p, "textReplace", true);
            amountHelper = bool(p, "amountHelper", true);
            depositButtons = bool(p, "depositButtons", true);
            depositKeepHotbar = bool(p, "depositKeepHotbar", true);
            contentPreview = bool(p, "contentPreview", true);
            rainbowEnchants = bool(p, "rainbowEnchants", true);
            hiddenEnchants = bool(p, "hiddenEnchants", true);
            rainbowCycleMs = intVal(p, "rainbowCycleMs", 5000);
            rarityHighlight = bool(p, "rarityHighlight", true);
            signMemory = bool(p, "signMemory", true);
            infoHudX = floatVal(p, "infoHudX", 0.80f);
            infoHudY = floatVal(p, "infoHudY", 0.05f);
            infoHudScale = floatVal(p, "infoHudScale", 1.0f);
            blockHud = bool(p, "blockHud", true);
            moneyFilters = p.getProperty("moneyFilters",
                    "$ erhalten.||$ gegeben.||OPSUCHT » Du hast deinen Lohn von");
            chatLogOpsRight = bool(p, "chatLogOpsRight", false);
            emotesEnabled = bool(p, "emotesEnabled", true);
            emoteEffects = bool(p, "emoteEffects", true);
            emoteMusic = bool(p, "emoteMusic", true);
            // Falls back to the current field value, which is the built-in preset list unless
            // something changed it before load() ran.
            timerPresets = p.getProperty("timerPresets", timerPresets);
            tpReport = bool(p, "tpReport", true);
            elytraHud = bool(p, "elytraHud", true);
            elytraHudX = floatVal(p, "elytraHudX", 0.72f);
            elytraHudY = floatVal(p, "elytraHudY", 0.40f);
            elytraHudScale = floatVal(p, "elytraHudScale", 1.0f);
            dailyRemind = bool(p, "dailyRemind", true);
            dailyLast = p.getProperty("dailyLast", "");
            weeklyLast = p.getProperty("weeklyLast", "");
            gameScores = p.getProperty("gameScores", "");
            hudLook = p.getProperty("hudLook", "");
            themeColors = p.getProperty("themeColors", "");
            // Hands the loaded theme string straight to Theme.apply, so the theme is applied in
            // the middle of loading. Only IOException is caught around this block, so an unchecked
            // exception from that call would leave the remaining keys unread.
            Theme.apply(themeColors);
            tagText = p.getProperty("tagText", "");
            tagIcon = p.getProperty("tagIcon", "");
            tagAnim = p.getProperty("tagAnim", "");
            // Parsed separately with a 0..2 clamp: "5" becomes 2 and "-1" becomes 0. Anything
            // Integer.parseInt rejects resets it to 1.
            try { tagAnimSpeed = Math.max(0, Math.min(2, Integer.parseInt(p.getProperty("tagAnimSpeed", "1")))); } catch (NumberFormatException ignored) { tagAnimSpeed = 1; }
            tagsAnimShow = bool(p, "tagsAnimShow", true);
            tagsShow = bool(p, "tagsShow", true);
            mmBadge = bool(p, "mmBadge", true);
            tagHideRole = bool(p, "tagHideRole", false);
            tagSelf = bool(p, "tagSelf", true);
            timerRunning = p.getProperty("timerRunning", "");
            timerHud = bool(p, "timerHud", true);
            sortEnabled = bool(p, "sortEnabled", true);
            // Clamped to 0..1, so a stored 7 becomes 1. Unparseable text gives 0.
            sortMode = Math.max(0, Math.min(1, intVal(p, "sortMode", 0)));
            timerSound = bool(p, "timerSound", true);
            timerTitle = bool(p, "timerTitle", true);
            timerHudX = floatVal(p, "timerHudX", 0.02f);
            timerHudY = floatVal(p, "timerHudY", 0.30f);
            timerHudScale = floatVal(p, "timerHudScale", 1.0f);
            anvilEmptyName = bool(p, "anvilEmptyName", true);
            hideOffhand = bool(p, "hideOffhand", false);
            emoteShowOthers = bool(p, "emoteShowOthers", true);
            emoteThirdPerson = bool(p, "emoteThirdPerson", true);
            // Falls back to the current wheel string rather than a literal, like timerPresets.
            emoteWheel = p.getProperty("emoteWheel", emoteWheel);
            chatBlock = bool(p, "chatBlock", true);
            // chatBlockUsers keeps its current value when absent, but chatBlockNicks on the next
            // line falls back to the empty string.
            chatBlockUsers = p.getProperty("chatBlockUsers", chatBlockUsers);
            chatBlockNicks = p.getProperty("chatBlockNicks", "");
            chatBlockWords = p.getProperty("chatBlockWords", chatBlockWords);
            blockHudX = floatVal(p, "blockHudX", 0.42f);
            blockHudY = floatVal(p, "blockHudY", 0.02f);
            blockHudScale = floatVal(p, "blockHudScale", 1.0f);
            safetyMode = bool(p, "safetyMode", false);
            breakBlockOffhand = bool(p, "breakBlockOffhand", true);
            itemHighlight = bool(p, "itemHighlight", true);
            tooltipColors = bool(p, "tooltipColors", true);
            tooltipIntensity = intVal(p, "tooltipIntensity", 5);
            hideArmor = bool(p, "hideArmor", false);
            hideArmorWho = intVal(p, "hideArmorWho", 0);
            // Raw comma-separated string, stored without checking the part names.
            hideArmorParts = p.getProperty("hideArmorParts", "HELMET,CHESTPLATE,LEGGINGS,BOOTS,ELYTRA");
            invWidget = bool(p, "invWidget", false);
            invWidgetDesign = intVal(p, "invWidgetDesign", 1);
            invWidgetVertical = bool(p, "invWidgetVertical", false);
            invWidgetX = floatVal(p, "invWidgetX", 0.02f);
            invWidgetY = floatVal(p, "invWidgetY", 0.35f);
            invWidgetScale = floatVal(p, "invWidgetScale", 1.0f);
            armorWidget = bool(p, "armorWidget", false);
            armorWidgetDesign = intVal(p, "armorWidgetDesign", 0);
            armorWidgetDocked = bool(p, "armorWidgetDocked", true);
            armorWidgetX = floatVal(p, "armorWidgetX", 0.02f);
            armorWidgetY = floatVal(p, "armorWidgetY", 0.85f);
            armorWidgetScale = floatVal(p, "armorWidgetScale", 1.0f);
            hotbarOffX = floatVal(p, "hotbarOffX", 0.0f);
            hotbarOffY = floatVal(p, "hotbarOffY", 0.0f);
            hotbarScale = floatVal(p, "hotbarScale", 1.0f);
            breakStats = bool(p, "breakStats", true);
            rtpReplaceMenu = bool(p, "rtpReplaceMenu", false);
            rtpFavorites = p.getProperty("rtpFavorites", "");
            rtpPlotMenu = bool(p, "rtpPlotMenu", true);
            rtpFarmHop = bool(p, "rtpFarmHop", true);
            rtpCooldowns = p.getProperty("rtpCooldowns", "");
            rtpLastWorld = p.getProperty("rtpLastWorld", "farm");
            rtpLastTarget = p.getProperty("rtpLastTarget", "");
            rtpLastFarm = p.getProperty("rtpLastFarm", "");
            minionOverlay = bool(p, "minionOverlay", true);
            trashBin = bool(p, "trashBin", true);
            gameInvites = bool(p, "gameInvites", true);
            minionNotify = bool(p, "minionNotify", true);
            minionUpgradeRemind = bool(p, "minionUpgradeRemind", true);
            ahReturn = bool(p, "ahReturn", true);
            autoFly = bool(p, "autoFly", true);
            homeMenu = bool(p, "homeMenu", true);
            marketMenu = bool(p, "marketMenu", true);
            marketSellUndercut = bool(p, "marketSellUndercut", true);
            updateChatNotice = bool(p, "updateChatNotice", false);
            marketHistory = p.getProperty("marketHistory", "");
            marketSellBlack = p.getProperty("marketSellBlack", "");
            marketSellWhite = p.getProperty("marketSellWhite", "");
            marketSellWhiteMode = bool(p, "marketSellWhiteMode", false);
            guardianDesign = bool(p, "guardianDesign", false);
            homeFavorites = p.getProperty("homeFavorites", "");
            chatMenu = bool(p, "chatMenu", true);
            partnerLive = bool(p, "partnerLive", true);
            usageStats = bool(p, "usageStats", true);
            usageHud = bool(p, "usageHud", true);
            usageHudPermanent = bool(p, "usageHudPermanent", false);
            usageHudOpsuchtFormat = bool(p, "usageHudOpsuchtFormat", false);
            slotInfo = bool(p, "slotInfo", true);
            muteAnvil = bool(p, "muteAnvil", false);
            speedTooltip = bool(p, "speedTooltip", true);
            shardShopTooltip = bool(p, "shardShopTooltip", true);
            speedPanel = bool(p, "speedPanel", true);
            hideTalismanOffhand = bool(p, "hideTalismanOffhand", false);
            hideHeadModels = bool(p, "hideHeadModels", false);
            craftButtons = bool(p, "craftButtons", true);
            smolPeople = bool(p, "smolPeople", false);
            kistenAreasOnly = bool(p, "kistenAreasOnly", false);
            kistenFixedEnabled = bool(p, "kistenFixedEnabled", true);
            kistenButton = bool(p, "kistenButton", true);
            kistenQuick = bool(p, "kistenQuick", false);
            kistenWrongMark = bool(p, "kistenWrongMark", true);
            kistenWaypoint = bool(p, "kistenWaypoint", true);
            kistenParticles = bool(p, "kistenParticles", true);
            kistenFrame = bool(p, "kistenFrame", true);
            kistenBackup = bool(p, "kistenBackup", true);
            kistenTooltip = intVal(p, "kistenTooltip", 1);
            kistenButtonDx = intVal(p, "kistenButtonDx", 0);
            kistenButtonDy = intVal(p, "kistenButtonDy", 0);
            kistenButtonCustom = bool(p, "kistenButtonCustom", false);
            kistenButtonLocked = bool(p, "kistenButtonLocked", false);
            kistenBackupDay = p.getProperty("kistenBackupDay", "");
            f5Mannequin = bool(p, "f5Mannequin", false);
            f5SmallItem = bool(p, "f5SmallItem", false);
            f5OffhandStill = bool(p, "f5OffhandStill", false);
            tresorOverlay = bool(p, "tresorOverlay", true);
            petSlot = bool(p, "petSlot", true);
            hidePets = bool(p, "hidePets", false);
            reiItems = bool(p, "reiItems", true);
            liveTitleToChat = bool(p, "liveTitleToChat", true);
            battlepassMarks = bool(p, "battlepassMarks", true);
            jobTracked = p.getProperty("jobTracked", "Minenarbeiter,Holzfäller,Gräber,Jäger,Fischer,Farmer,Builder");
            jobOnlyFarm = bool(p, "jobOnlyFarm", false);
            jobHudAlpha = intVal(p, "jobHudAlpha", 35);
            invFullInterval = intVal(p, "invFullInterval", 3);
            dealAlarm = bool(p, "dealAlarm", true);
            // Clamps dealPercent to 10..95, so 5 becomes 10 and 120 becomes 95. dealMinSaving
            // below is raised to at least 0.
            dealPercent = Math.max(10, Math.min(95, intVal(p, "dealPercent", 70)));
            dealMinSaving = Math.max(0, intVal(p, "dealMinSaving", 10000));
            slotLock = bool(p, "slotLock", true);
            lockedSlots = p.getProperty("lockedSlots", "");
            hideDamage = bool(p, "hideDamage", false);
            chestTrackerEnabled = bool(p, "chestTrackerEnabled", true);
            hudEnabled = bool(p, "hudEnabled", true);
            hudX = floatVal(p, "hudX", 0.5f);
            hudY = floatVal(p, "hudY", 0.85f);
            hudScale = floatVal(p, "hudScale", 1.0f);
            chestHudDesign = intVal(p, "chestHudDesign", 0);
            sprayHelper = bool(p, "sprayHelper", true);
            easyMarket = bool(p, "easyMarket", true);
            sprayMode = intVal(p, "sprayMode", 0);
            sprayColor = intVal(p, "sprayColor", 0);
            mapHud = bool(p, "mapHud", true);
            mapHudText = bool(p, "mapHudText", true);
            mapHudErrors = bool(p, "mapHudErrors", true);
            mapHudArrow = bool(p, "mapHudArrow", true);
            mapHudX = floatVal(p, "mapHudX", 0.83f);
            mapHudY = floatVal(p, "mapHudY", 0.03f);
            mapHudScale = floatVal(p, "mapHudScale", 1.0f);
            ecHubEnabled = bool(p, "ecHubEnabled", true);
            ecHubAutoLoad = bool(p, "ecHubAutoLoad", false);
            // intVal's default keeps Integer.MIN_VALUE when the key is absent or unparseable.
            ecHubDx = intVal(p, "ecHubDx", Integer.MIN_VALUE);
            ecHubDy = intVal(p, "ecHubDy", Integer.MIN_VALUE);
            // Clamped to 0..2. Unparseable text gives 0.
            ecHubStyle = Math.max(0, Math.min(2, intVal(p, "ecHubStyle", 0)));
            hideFireOverlay = bool(p, "hideFireOverlay", false);
            hideWaterOverlay = bool(p, "hideWaterOverlay", false);
            hideWallOverlay = bool(p, "hideWallOverlay", false);
            hidePumpkinOverlay = bool(p, "hidePumpkinOverlay", false);
            hidePowderSnowOverlay = bool(p, "hidePowderSnowOverlay", false);

            // Lautstärken: "cs.c4=0.65,block.stone.break=1.4"
            volumes.clear();
            // Old overrides and cached products are dropped before parsing, so the map holds only
            // the file's entries. This runs only when the file was opened, so a missing file keeps
            // the in-memory volumes.
            multiplierCache.clear();
            // An absent soundVolumes key gives the empty string. Its split yields one empty part,
            // which the eq check below skips.
            for (String part : p.getProperty("soundVolumes", "").split(",")) {
                part = part.trim();
                // Splitting at the last '=' keeps any earlier '=' in the key. eq <= 0 skips parts
                // with no '=' or an empty key. Example: minecraft:block.stone.break=1.4 stores key
                // minecraft:block.stone.break with 1.4.
                int eq = part.lastIndexOf('=');
                if (eq <= 0) continue;
                try {
                    // Values are stored as parsed, without snapVolume, so a file value such as 3.0
                    // or 1.0 is kept as written. Float.parseFloat ignores surrounding whitespace.
                    volumes.put(part.substring(0, eq), Float.parseFloat(part.substring(eq + 1)));
                } catch (NumberFormatException e) {
                    // A bad number only skips that one entry; parsing continues with the next
                    // part.
                    LOGGER.warn("Ung\u00fcltiger Sound-Eintrag in der Config: {}", part);
                }
            }

            // Like volumes, the hidden set is replaced wholesale, and only when the file was read.
            hiddenParticles.clear();
            for (String part : p.getProperty("hiddenParticles", "").split(",")) {
                part = part.trim();
                // Empty parts, such as from an absent key or a trailing comma, are skipped before
                // any id is built.
                if (part.isEmpty()) continue;
                try {
                    // Splits at the first ':'. An entry without one gets the minecraft namespace,
                    // so foo and minecraft:foo load the same id.
                    int i = part.indexOf(':');
                    String ns = i < 0 ? "minecraft" : part.substring(0, i);
                    String name = i < 0 ? part : part.substring(i + 1);
                    // The id is built from the namespace and name split above, the same
                    // two-argument call used for the constants at the top of the class.
                    hiddenParticles.add(class_2960.method_60655(ns, name));
                } catch (RuntimeException e) {
                    // A bad particle id must not prevent the rest of the config from loading.
                    LOGGER.warn("Ung\u00fcltiger Partikel-Eintrag in der Config: {}", part);
                }
            }
        } catch (IOException e) {
            // Fields assigned before the failure keep their new values, and the rest keep what
            // they had.
            LOGGER.warn("Konnte {} nicht lesen", path, e);
        }
    }

    /**
     * Rebuilds the whole file from the current state: every setting field, the module switches,
     * volume overrides and hidden particles, written by one store call at the end. The stream is
     * opened first, which with the default options creates the file or truncates an existing one.
     * Values are written as held, without the clamps that load() applies.
     */
    public static void save() {
        Path path = path();
        try (OutputStream out = Files.newOutputStream(path)) {
            Properties p = new Properties();
            p.setProperty("modEnabled", Boolean.toString(modEnabled));
            for (Module m : Module.values()) {
                // Uses isModuleEnabled, not isModuleActive, so each module's own choice is kept
                // while the master switch is off.
                p.setProperty("module." + m.name(), Boolean.toString(isModuleEnabled(m)));
            }
            // Only the current key names are written. The fallback keys enabled and hideParticles,
            // which load() can read, are never written here.
            p.setProperty("hideDrops", Boolean.toString(hideDrops));
            p.setProperty("hideBreakParticles", Boolean.toString(hideBreakParticles));
            p.setProperty("hideRain", Boolean.toString(hideRain));
            p.setProperty("hideSnow", Boolean.toString(hideSnow));
            p.setProperty("hideClouds", Boolean.toString(hideClouds));
            p.setProperty("emptyMarkers", Boolean.toString(emptyMarkers));
            p.setProperty("emptyMarkersExpire", Boolean.toString(emptyMarkersExpire));
            p.setProperty("emptyMarkersMinutes", Integer.toString(emptyMarkersMinutes));
            p.setProperty("priceAh", Boolean.toString(priceAh));
            p.setProperty("priceMarket", Boolean.toString(priceMarket));
            p.setProperty("priceAbc", Boolean.toString(priceAbc));
            p.setProperty("containerValue", Boolean.toString(containerValue));
            p.setProperty("containerValueDesc", Boolean.toString(containerValueDesc));
            p.setProperty("containerValueFormatted", Boolean.toString(containerValueFormatted));
            p.setProperty("sellTip", Boolean.toString(sellTip));
            p.setProperty("shulkerValue", Boolean.toString(shulkerValue));
            p.setProperty("inventoryValue", Boolean.toString(inventoryValue));
            p.setProperty("sellMarks", Boolean.toString(sellMarks));
            p.setProperty("inventoryButtons", Boolean.toString(inventoryButtons));
            p.setProperty("invButtonsLocked", Boolean.toString(invButtonsLocked));
            p.setProperty("signConfirm", Boolean.toString(signConfirm));
            p.setProperty("renameConfirm", Boolean.toString(renameConfirm));
            p.setProperty("linkProtection", Boolean.toString(linkProtection));
            p.setProperty("offhandLock", Boolean.toString(offhandLock));
            p.setProperty("breakProtect", Boolean.toString(breakProtect));
            p.setProperty("breakThreshold", Integer.toString(breakThreshold));
            p.setProperty("breakThresholdRod", Integer.toString(breakThresholdRod));
            p.setProperty("breakOnlyEnchanted", Boolean.toString(breakOnlyEnchanted));
            p.setProperty("breakTitle", Boolean.toString(breakTitle));
            p.setProperty("breakSound", Boolean.toString(breakSound));
            p.setProperty("breakPreWarn", Boolean.toString(breakPreWarn));
            p.setProperty("breakArmor", Boolean.toString(breakArmor));
            // Every String field must be non-null here, because Properties.setProperty rejects a
            // null value with NullPointerException.
            p.setProperty("breakCmdWarn", breakCmdWarn);
            p.setProperty("breakCmdRepair", breakCmdRepair);
            p.setProperty("breakCmdInvFull", breakCmdInvFull);
            p.setProperty("invFullWarn", Boolean.toString(invFullWarn));
            p.setProperty("invFullMode", Integer.toString(invFullMode));
            p.setProperty("breakHud", Boolean.toString(breakHud));
            p.setProperty("breakHudMode", Integer.toString(breakHudMode));
            p.setProperty("breakHudArmor", Boolean.toString(breakHudArmor));
            p.setProperty("breakHudX", Float.toString(breakHudX));
            p.setProperty("breakHudY", Float.toString(breakHudY));
            p.setProperty("breakHudScale", Float.toString(breakHudScale));
            p.setProperty("textOnlyHud", Boolean.toString(textOnlyHud));
            p.setProperty("language", language);
            p.setProperty("textOnlyChatLogs", Boolean.toString(textOnlyChatLogs));
            p.setProperty("jobHud", Boolean.toString(jobHud));
            p.setProperty("jobShowMoney", Boolean.toString(jobShowMoney));
            p.setProperty("jobShowXp", Boolean.toString(jobShowXp));
            p.setProperty("jobShowLevelUp", Boolean.toString(jobShowLevelUp));
            p.setProperty("jobShowTime", Boolean.toString(jobShowTime));
            p.setProperty("jobHideActionBar", Boolean.toString(jobHideActionBar));
            p.setProperty("jobHideIdle", Boolean.toString(jobHideIdle));
            p.setProperty("jobPauseSeconds", Integer.toString(jobPauseSeconds));
            p.setProperty("jobHideMinutes", Integer.toString(jobHideMinutes));
            p.setProperty("jobHudX", Float.toString(jobHudX));
            p.setProperty("jobHudY", Float.toString(jobHudY));
            p.setProperty("jobHudScale", Float.toString(jobHudScale));
            p.setProperty("jobQuestHud", Boolean.toString(jobQuestHud));
            p.setProperty("jobQuestAuto", Boolean.toString(jobQuestAuto));
            p.setProperty("jobQuestBonus", Boolean.toString(jobQuestBonus));
            p.setProperty("jobQuestHudX", Float.toString(jobQuestHudX));
            p.setProperty("jobQuestHudY", Float.toString(jobQuestHudY));
            p.setProperty("jobQuestHudScale", Float.toString(jobQuestHudScale));
            p.setProperty("signColor", signColor);
            p.setProperty("lastTab", lastTab);
            p.setProperty("lcRole", lcRole);
            p.setProperty("priceHistory", Boolean.toString(priceHistory));
            p.setProperty("shardTooltip", Boolean.toString(shardTooltip));
            p.setProperty("shardHud", Boolean.toString(shardHud));
            p.setProperty("rtpHud", Boolean.toString(rtpHud));
            p.setProperty("afkWarn", Boolean.toString(afkWarn));
            p.setProperty("afkSound", Boolean.toString(afkSound));
            p.setProperty("textReplace", Boolean.toString(textReplace));
            p.setProperty("amountHelper", Boolean.toString(amountHelper));
            p.setProperty("depositButtons", Boolean.toString(depositButtons));
            p.setProperty("depositKeepHotbar", Boolean.toString(depositKeepHotbar));
            p.setProperty("contentPreview", Boolean.toString(contentPreview));
            p.setProperty("rainbowEnchants", Boolean.toString(rainbowEnchants));
            p.setProperty("hiddenEnchants", Boolean.toString(hiddenEnchants));
            p.setProperty("rainbowCycleMs", Integer.toString(rainbowCycleMs));
            p.setProperty("rarityHighlight", Boolean.toString(rarityHighlight));
            p.setProperty("signMemory", Boolean.toString(signMemory));
            p.setProperty("infoHudX", Float.toString(infoHudX));
            p.setProperty("infoHudY", Float.toString(infoHudY));
            p.setProperty("infoHudScale", Float.toString(infoHudScale));
            p.setProperty("blockHud", Boolean.toString(blockHud));
            p.setProperty("moneyFilters", moneyFilters);
            p.setProperty("chatLogOpsRight", Boolean.toString(chatLogOpsRight));
            p.setProperty("emotesEnabled", Boolean.toString(emotesEnabled));
            p.setProperty("emoteEffects", Boolean.toString(emoteEffects));
            p.setProperty("emoteMusic", Boolean.toString(emoteMusic));
            p.setProperty("timerPresets", timerPresets);
            p.setProperty("tpReport", Boolean.toString(tpReport));
            p.setProperty("elytraHud", Boolean.toString(elytraHud));
            p.setProperty("elytraHudX", Float.toString(elytraHudX));
            p.setProperty("elytraHudY", Float.toString(elytraHudY));
            p.setProperty("elytraHudScale", Float.toString(elytraHudScale));
            p.setProperty("dailyRemind", Boolean.toString(dailyRemind));
            p.setProperty("dailyLast", dailyLast);
            p.setProperty("weeklyLast", weeklyLast);
            p.setProperty("gameScores", gameScores);
            p.setProperty("hudLook", hudLook);
            p.setProperty("themeColors", themeColors);
            p.setProperty("tagText", tagText);
            p.setProperty("tagIcon", tagIcon);
            p.setProperty("tagAnim", tagAnim);
            p.setProperty("tagAnimSpeed", Integer.toString(tagAnimSpeed));
            p.setProperty("tagsAnimShow", Boolean.toString(tagsAnimShow));
            p.setProperty("tagsShow", Boolean.toString(tagsShow));
            p.setProperty("mmBadge", Boolean.toString(mmBadge));
            p.setProperty("tagHideRole", Boolean.toString(tagHideRole));
            p.setProperty("tagSelf", Boolean.toString(tagSelf));
            p.setProperty("timerRunning", timerRunning);
            p.setProperty("timerHud", Boolean.toString(timerHud));
            p.setProperty("sortEnabled", Boolean.toString(sortEnabled));
            p.setProperty("sortMode", Integer.toString(sortMode));
            p.setProperty("timerSound", Boolean.toString(timerSound));
            p.setProperty("timerTitle", Boolean.toString(timerTitle));
            p.setProperty("timerHudX", Float.toString(timerHudX));
            p.setProperty("timerHudY", Float.toString(timerHudY));
            p.setProperty("timerHudScale", Float.toString(timerHudScale));
            p.setProperty("anvilEmptyName", Boolean.toString(anvilEmptyName));
            p.setProperty("hideOffhand", Boolean.toString(hideOffhand));
            p.setProperty("emoteShowOthers", Boolean.toString(emoteShowOthers));
            p.setProperty("emoteThirdPerson", Boolean.toString(emoteThirdPerson));
            p.setProperty("emoteWheel", emoteWheel);
            p.setProperty("chatBlock", Boolean.toString(chatBlock));
            p.setProperty("chatBlockUsers", chatBlockUsers);
            p.setProperty("chatBlockNicks", chatBlockNicks);
            p.setProperty("chatBlockWords", chatBlockWords);
            p.setProperty("blockHudX", Float.toString(blockHudX));
            p.setProperty("blockHudY", Float.toString(blockHudY));
            p.setProperty("blockHudScale", Float.toString(blockHudScale));
            p.setProperty("safetyMode", Boolean.toString(safetyMode));
            p.setProperty("breakBlockOffhand", Boolean.toString(breakBlockOffhand));
            p.setProperty("itemHighlight", Boolean.toString(itemHighlight));
            p.setProperty("tooltipColors", Boolean.toString(tooltipColors));
            p.setProperty("tooltipIntensity", Integer.toString(tooltipIntensity));
            p.setProperty("hideArmor", Boolean.toString(hideArmor));
            p.setProperty("hideArmorWho", Integer.toString(hideArmorWho));
            p.setProperty("hideArmorParts", hideArmorParts);
            p.setProperty("invWidget", Boolean.toString(invWidget));
            p.setProperty("invWidgetDesign", Integer.toString(invWidgetDesign));
            p.setProperty("invWidgetVertical", Boolean.toString(invWidgetVertical));
            p.setProperty("invWidgetX", Float.toString(invWidgetX));
            p.setProperty("invWidgetY", Float.toString(invWidgetY));
            p.setProperty("invWidgetScale", Float.toString(invWidgetScale));
            p.setProperty("armorWidget", Boolean.toString(armorWidget));
            p.setProperty("armorWidgetDesign", Integer.toString(armorWidgetDesign));
            p.setProperty("armorWidgetDocked", Boolean.toString(armorWidgetDocked));
            p.setProperty("armorWidgetX", Float.toString(armorWidgetX));
            p.setProperty("armorWidgetY", Float.toString(armorWidgetY));
            p.setProperty("armorWidgetScale", Float.toString(armorWidgetScale));
            p.setProperty("hotbarOffX", Float.toString(hotbarOffX));
            p.setProperty("hotbarOffY", Float.toString(hotbarOffY));
            p.setProperty("hotbarScale", Float.toString(hotbarScale));
            p.setProperty("breakStats", Boolean.toString(breakStats));
            p.setProperty("rtpReplaceMenu", Boolean.toString(rtpReplaceMenu));
            p.setProperty("rtpPlotMenu", Boolean.toString(rtpPlotMenu));
            p.setProperty("rtpFarmHop", Boolean.toString(rtpFarmHop));
            p.setProperty("rtpCooldowns", rtpCooldowns);
            p.setProperty("rtpLastWorld", rtpLastWorld);
            p.setProperty("rtpLastTarget", rtpLastTarget);
            p.setProperty("rtpLastFarm", rtpLastFarm);
            p.setProperty("rtpFavorites", rtpFavorites);
            p.setProperty("minionOverlay", Boolean.toString(minionOverlay));
            p.setProperty("trashBin", Boolean.toString(trashBin));
            p.setProperty("gameInvites", Boolean.toString(gameInvites));
            p.setProperty("minionNotify", Boolean.toString(minionNotify));
            p.setProperty("minionUpgradeRemind", Boolean.toString(minionUpgradeRemind));
            p.setProperty("ahReturn", Boolean.toString(ahReturn));
            p.setProperty("autoFly", Boolean.toString(autoFly));
            p.setProperty("homeMenu", Boolean.toString(homeMenu));
            p.setProperty("marketMenu", Boolean.toString(marketMenu));
            p.setProperty("marketSellUndercut", Boolean.toString(marketSellUndercut));
            p.setProperty("updateChatNotice", Boolean.toString(updateChatNotice));
            p.setProperty("marketHistory", marketHistory);
            p.setProperty("marketSellBlack", marketSellBlack);
            p.setProperty("marketSellWhite", marketSellWhite);
            p.setProperty("marketSellWhiteMode", Boolean.toString(marketSellWhiteMode));
            p.setProperty("guardianDesign", Boolean.toString(guardianDesign));
            p.setProperty("homeFavorites", homeFavorites);
            p.setProperty("chatMenu", Boolean.toString(chatMenu));
            p.setProperty("partnerLive", Boolean.toString(partnerLive));
            p.setProperty("usageStats", Boolean.toString(usageStats));
            p.setProperty("usageHud", Boolean.toString(usageHud));
            p.setProperty("usageHudPermanent", Boolean.toString(usageHudPermanent));
            p.setProperty("usageHudOpsuchtFormat", Boolean.toString(usageHudOpsuchtFormat));
            p.setProperty("slotInfo", Boolean.toString(slotInfo));
            p.setProperty("muteAnvil", Boolean.toString(muteAnvil));
            p.setProperty("speedTooltip", Boolean.toString(speedTooltip));
            p.setProperty("shardShopTooltip", Boolean.toString(shardShopTooltip));
            p.setProperty("speedPanel", Boolean.toString(speedPanel));
            p.setProperty("hideTalismanOffhand", Boolean.toString(hideTalismanOffhand));
            p.setProperty("hideHeadModels", Boolean.toString(hideHeadModels));
            p.setProperty("craftButtons", Boolean.toString(craftButtons));
            p.setProperty("smolPeople", Boolean.toString(smolPeople));
            p.setProperty("kistenAreasOnly", Boolean.toString(kistenAreasOnly));
            p.setProperty("kistenFixedEnabled", Boolean.toString(kistenFixedEnabled));
            p.setProperty("kistenButton", Boolean.toString(kistenButton));
            p.setProperty("kistenQuick", Boolean.toString(kistenQuick));
            p.setProperty("kistenWrongMark", Boolean.toString(kistenWrongMark));
            p.setProperty("kistenWaypoint", Boolean.toString(kistenWaypoint));
            p.setProperty("kistenParticles", Boolean.toString(kistenParticles));
            p.setProperty("kistenFrame", Boolean.toString(kistenFrame));
            p.setProperty("kistenBackup", Boolean.toString(kistenBackup));
            p.setProperty("kistenTooltip", Integer.toString(kistenTooltip));
            p.setProperty("kistenButtonDx", Integer.toString(kistenButtonDx));
            p.setProperty("kistenButtonDy", Integer.toString(kistenButtonDy));
            p.setProperty("kistenButtonCustom", Boolean.toString(kistenButtonCustom));
            p.setProperty("kistenButtonLocked", Boolean.toString(kistenButtonLocked));
            p.setProperty("kistenBackupDay", kistenBackupDay);
            p.setProperty("f5Mannequin", Boolean.toString(f5Mannequin));
            p.setProperty("f5SmallItem", Boolean.toString(f5SmallItem));
            p.setProperty("f5OffhandStill", Boolean.toString(f5OffhandStill));
            p.setProperty("tresorOverlay", Boolean.toString(tresorOverlay));
            p.setProperty("petSlot", Boolean.toString(petSlot));
            p.setProperty("hidePets", Boolean.toString(hidePets));
            p.setProperty("reiItems", Boolean.toString(reiItems));
            p.setProperty("liveTitleToChat", Boolean.toString(liveTitleToChat));
            p.setProperty("battlepassMarks", Boolean.toString(battlepassMarks));
            p.setProperty("jobTracked", jobTracked);
            p.setProperty("jobOnlyFarm", Boolean.toString(jobOnlyFarm));
            p.setProperty("jobHudAlpha", Integer.toString(jobHudAlpha));
            p.setProperty("invFullInterval", Integer.toString(invFullInterval));
            p.setProperty("dealAlarm", Boolean.toString(dealAlarm));
            p.setProperty("dealPercent", Integer.toString(dealPercent));
            p.setProperty("dealMinSaving", Integer.toString(dealMinSaving));
            p.setProperty("slotLock", Boolean.toString(slotLock));
            p.setProperty("lockedSlots", lockedSlots);
            p.setProperty("hideDamage", Boolean.toString(hideDamage));
            p.setProperty("chestTrackerEnabled", Boolean.toString(chestTrackerEnabled));
            p.setProperty("hudEnabled", Boolean.toString(hudEnabled));
            p.setProperty("hudX", Float.toString(hudX));
            p.setProperty("hudY", Float.toString(hudY));
            p.setProperty("hudScale", Float.toString(hudScale));
            p.setProperty("chestHudDesign", Integer.toString(chestHudDesign));
            p.setProperty("sprayHelper", Boolean.toString(sprayHelper));
            p.setProperty("easyMarket", Boolean.toString(easyMarket));
            p.setProperty("sprayMode", Integer.toString(sprayMode));
            p.setProperty("sprayColor", Integer.toString(sprayColor));
            p.setProperty("mapHud", Boolean.toString(mapHud));
            p.setProperty("mapHudText", Boolean.toString(mapHudText));
            p.setProperty("mapHudErrors", Boolean.toString(mapHudErrors));
            p.setProperty("mapHudArrow", Boolean.toString(mapHudArrow));
            p.setProperty("mapHudX", Float.toString(mapHudX));
            p.setProperty("mapHudY", Float.toString(mapHudY));
            p.setProperty("mapHudScale", Float.toString(mapHudScale));
            p.setProperty("ecHubEnabled", Boolean.toString(ecHubEnabled));
            p.setProperty("ecHubAutoLoad", Boolean.toString(ecHubAutoLoad));
            p.setProperty("ecHubDx", Integer.toString(ecHubDx));
            p.setProperty("ecHubDy", Integer.toString(ecHubDy));
            p.setProperty("ecHubStyle", Integer.toString(ecHubStyle));
            p.setProperty("hideFireOverlay", Boolean.toString(hideFireOverlay));
            p.setProperty("hideWaterOverlay", Boolean.toString(hideWaterOverlay));
            p.setProperty("hideWallOverlay", Boolean.toString(hideWallOverlay));
            p.setProperty("hidePumpkinOverlay", Boolean.toString(hidePumpkinOverlay));
            p.setProperty("hidePowderSnowOverlay", Boolean.toString(hidePowderSnowOverlay));
            // Overrides are written as key=value pairs joined by commas, in the format load()
            // parses. Float.toString renders 0.65f as 0.65, which Float.parseFloat reads back
            // unchanged.
            List<String> vols = new ArrayList<>();
            volumes.forEach((k, v) -> vols.add(k + "=" + v));
            // Sorting makes the same map always produce the same string, whatever the iteration
            // order of the concurrent map.
            vols.sort(String::compareTo);
            p.setProperty("soundVolumes", String.join(",", vols));
            List<String> ids = new ArrayList<>();
            // Each id is written through toString. load() reads it back by splitting at the first
            // ':' into namespace and path.
            for (class_2960 id : hiddenParticles) {
                ids.add(id.toString());
            }
            // Sorted for the same stable output as the volume list.
            ids.sort(String::compareTo);
            p.setProperty("hiddenParticles", String.join(",", ids));
            // store writes the MULTIMOD header comment and then the entries. Their order in the
            // file follows the Properties table, not necessarily the order of the setProperty
            // calls.
            p.store(out, "MULTIMOD");
        } catch (IOException e) {
            // A write failure is only logged; the in-memory settings are unchanged.
            LOGGER.warn("Konnte {} nicht schreiben", path, e);
        }
    }

    /**
     * An absent key gives def. A present value reads true only for "true" in any letter case; any
     * other text, such as "yes" or "1", reads false rather than def.
     */
    private static boolean bool(Properties p, String key, boolean def) {
        String v = p.getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    /** Robuster Int-Parser: ungueltiger Wert -> def. */
    private static int intVal(Properties p, String key, int def) {
        // Trims before parsing, so " 12 " gives 12. "12.5", "abc" or a value outside the int range
        // gives def.
        String v = p.getProperty(key);
        if (v == null) return def;
        try { return Integer.parseInt(v.trim()); }
        catch (NumberFormatException e) { return def; }
    }

    /** Robuster Float-Parser: ungueltiger Wert -> def. */
    private static float floatVal(Properties p, String key, float def) {
        // Float.parseFloat itself ignores surrounding whitespace and also accepts forms such as
        // "1e-1", "NaN" or "Infinity". Only text it rejects gives def.
        String v = p.getProperty(key);
        if (v == null) return def;
        try { return Float.parseFloat(v); }
        catch (NumberFormatException e) { return def; }
    }
}
