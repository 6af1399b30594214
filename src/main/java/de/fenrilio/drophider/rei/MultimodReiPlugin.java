package de.fenrilio.drophider.rei;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.itemdb.OpmodRepo;
import de.fenrilio.drophider.perf.Perf;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.plugins.PluginManager;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * REI integration: adds the OPSUCHT items from the repo to the entry list and
 * bundles them in a collapsible group of their own. Only active when enabled
 * in the config.
 */
public class MultimodReiPlugin implements REIClientPlugin {
    /**
     * The group id is fixed, so every registration reuses the same collapsible group.
     */
    private static final class_2960 GROUP =
            class_2960.method_60655("multimod", "opsucht_items");
    private static boolean pending;
    private static boolean tickRegistered;

    /** Provider name reported to REI. */
    @Override
    public String getPluginProviderName() {
        return "MULTIMOD";
    }

    /**
     * Both the repo items and a world must be present; the tick listener checks this again every
     * tick while an add is pending.
     */
    private static boolean ready() {
        return !OpmodRepo.items().isEmpty()
                && class_310.method_1551().field_1687 != null;
    }

    /** REI entries for all repo items. */
    private static List<EntryStack<class_1799>> build() {
        List<EntryStack<class_1799>> out = new ArrayList<>();
        for (OpmodRepo.Entry entry : OpmodRepo.items()) {
            class_1799 stack = OpmodRepo.stack(entry);
            // Empty stacks are skipped.
            if (!stack.method_7960()) out.add(EntryStacks.of(stack.method_7972()));
        }
        return out;
    }

    /** The entry list from the last registration, for the collapsible group. */
    private static List<EntryStack<class_1799>> last = List.of();

    @Override
    public void registerEntries(EntryRegistry registry) {
        // With the option off, nothing is added and no tick listener is registered.
        if (!DropHiderConfig.reiItems) return;
        OpmodRepo.ensure();
        if (ready()) {
            // Kept so the collapsible group is built from the same entries that were added.
            last = build();
            registry.addEntries(last);
            pending = false;
            return;
        }
        // Repo or world not there yet: add the entries later from the client
        // tick, once everything is ready and REI is not reloading.
        pending = true;
        // The listener is registered at most once, however often REI calls this; pending tells it
        // whether work is left.
        if (!tickRegistered) {
            tickRegistered = true;
            ClientTickEvents.END_CLIENT_TICK.register(
                    Perf.tick("MultimodReiPlugin", mc -> {
                // While any REI plugin reload runs, pending stays set, so a later tick retries.
                if (!pending || !ready() || PluginManager.areAnyReloading()) return;
                // Cleared before the work, so a failure inside the try is not retried until
                // registerEntries sets pending again.
                pending = false;
                try {
                    EntryRegistry reg = EntryRegistry.getInstance();
                    last = build();
                    reg.addEntries(last);
                    // Refilter so the late entries show up.
                    reg.refilter();
                } catch (Throwable ignored) {
                }
            }));
        }
    }

    /** Own collapsible group for the OPSUCHT items. */
    @Override
    public void registerCollapsibleEntries(CollapsibleEntryRegistry registry) {
        // The group only covers what last holds when this runs; an empty list adds no group.
        if (!DropHiderConfig.reiItems || last.isEmpty()) return;
        registry.group(GROUP, class_2561.method_43470(I18n.t("OPSUCHT-Items")), last);
    }
}
