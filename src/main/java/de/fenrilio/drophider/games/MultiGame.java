package de.fenrilio.drophider.games;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/** Ein Spiel, das online für mehrere Spieler spielbar ist. */
public interface MultiGame extends Game {

    /** Höchstzahl an Spielern. */
    default int maxPlayers() { return 4; }

    /** true = das Spiel bietet auch einen Koop-Modus. */
    default boolean supportsCoop() { return true; }

    /** true = das Spiel hat Bots als Mitspieler. */
    default boolean hasBots() { return false; }

    /** Start einer Runde. {@code players} enthält id→Name aller Teilnehmer, {@code localId} ist der
     *  eigene Spieler, {@code seed} und {@code settings} gelten für alle Teilnehmer. */
    void mpStart(boolean host, boolean coop, long seed, JsonObject settings, Map<UUID, String> players, UUID localId);

    /** Nachricht eines anderen Spielers; den Inhalt legt das Spiel fest. */
    void mpMessage(UUID sender, JsonObject msg);

    /** Ein Spieler hat die Runde verlassen. */
    default void mpPlayerLeft(UUID playerId) { }

    /** Runde endet. */
    void mpStop();

    /** true, solange eine Mehrspieler-Runde läuft. */
    boolean mpActive();
}
