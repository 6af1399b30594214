package de.fenrilio.drophider.emote;

import de.fenrilio.drophider.I18n;

/**
 * Posen-Animation. {@link #motion()} setzt die Pose auf das {@link Rig}.
 *
 * @param id       eindeutiger Name
 * @param name     Anzeigename (Übersetzungsschlüssel)
 * @param category Picker-Sektion
 * @param seconds  Länge der Animation
 */
public record Emote(String id, String name, String category, float seconds, Emote.Motion motion) {

    /** Anzeigename, übersetzt über {@link I18n}. */
    public String display() {
        // Translated on every call, not stored in the record.
        return I18n.t(name);
    }

    /**
     * Setzt die Pose zum Zeitpunkt {@code seconds} auf das Rig.
     */
    @FunctionalInterface
    public interface Motion {
        void pose(float seconds, Rig rig);
    }
}
