/*
 * Defines the client command /updatehome, which forwards "/home update [home]" to the server and
 * offers completions for it. The completion request asks the server for suggestions on the same
 * text through the mixin accessor. When the reply comes, it merges them with home names recorded
 * by seen(). The SEEN set is shared between seen(), run() and the suggestion callbacks, and is
 * only ever added to.
 */
package de.fenrilio.drophider.chat;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.fenrilio.drophider.mixin.SuggestionProviderAccess;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2805;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Client-Befehl /updatehome [home]: schickt "/home update [home]" an den
 * Server, mit Autovervollständigung.
 *
 * Vorschläge kommen aus zwei Quellen:
 *   1. der Server selbst (Vorschläge zu "/home update <getipptes>").
 *   2. SEEN — jeder gemerkte Home-Name, der zum Getippten passt.
 */
public final class UpdateHome {
    private UpdateHome() {}

    /**
     * Case-insensitive sorted set, so "Base" and "base" are one entry; its iterators tolerate
     * additions made while suggestions are built.
     */
    private static final Set<String> SEEN = new ConcurrentSkipListSet<>(String.CASE_INSENSITIVE_ORDER);

    /** Ein gesehenes Home für die Vorschläge merken (nur einzelne Wörter). */
    public static void seen(String home) {
        // Null, blank and multi-word names are ignored.
        if (home == null || home.isBlank() || home.contains(" ")) return;
        SEEN.add(home.trim());
    }

    public static void register(CommandDispatcher<FabricClientCommandSource> d) {
        // Without an argument it sends "home update"; greedyString takes the rest of the line,
        // spaces included.
        d.register(ClientCommandManager.literal("updatehome")
                .executes(c -> run(""))
                .then(ClientCommandManager.argument("home", StringArgumentType.greedyString())
                        .suggests((c, b) -> suggest(b))
                        .executes(c -> run(StringArgumentType.getString(c, "home")))));
    }

    private static int run(String home) {
        class_310 mc = class_310.method_1551();
        // Returns 0 and sends nothing when there is no connection.
        if (mc.method_1562() == null) return 0;
        String h = home.trim();
        if (!h.isEmpty()) seen(h);
        mc.method_1562().method_45730(h.isEmpty() ? "home update" : "home update " + h);
        return 1;
    }

    private static CompletableFuture<Suggestions> suggest(SuggestionsBuilder builder) {
        final String typed = builder.getRemaining();
        final String low = typed.toLowerCase(Locale.ROOT);
        class_310 mc = class_310.method_1551();

        // 1) Vorschläge direkt vom Server anfragen; die Antwort landet im gesetzten Future.
        class_634 con = mc.method_1562();
        CompletableFuture<Suggestions> fromServer = new CompletableFuture<>();
        if (con != null) {
            SuggestionProviderAccess acc = (SuggestionProviderAccess) con.method_2875();
            // Bumps the provider's pending id and installs fromServer as its pending future, so
            // the server's reply with this id completes it.
            int id = acc.multimod$getPendingId() + 1;
            acc.multimod$setPendingId(id);
            acc.multimod$setPendingFuture(fromServer);
            con.method_52787(new class_2805(id, "/home update " + typed));
        } else {
            // With no connection the server part is empty at once and only SEEN names are offered.
            fromServer.complete(Suggestions.empty().join());
        }

        // After 1.5 s without a reply, or on failure, an empty server list is used, so SEEN names
        // still appear.
        return fromServer
                .completeOnTimeout(Suggestions.empty().join(), 1500, TimeUnit.MILLISECONDS)
                .exceptionally(t -> Suggestions.empty().join())
                .thenApply(server -> {
                    // A fresh builder at the same start offset as the original.
                    SuggestionsBuilder out = builder.createOffset(builder.getStart());
                    Set<String> done = new HashSet<>();
                    for (Suggestion s : server.getList()) {
                        String text = s.getText();
                        // Server entries go first; duplicates are dropped ignoring case.
                        if (done.add(text.toLowerCase(Locale.ROOT))) out.suggest(text, s.getTooltip());
                    }
                    // 2) zusätzlich die gemerkten Namen, die zum Getippten passen
                    for (String s : SEEN) {
                        if (s.toLowerCase(Locale.ROOT).startsWith(low)
                                && done.add(s.toLowerCase(Locale.ROOT))) out.suggest(s);
                    }
                    return out.build();
                });
    }
}
