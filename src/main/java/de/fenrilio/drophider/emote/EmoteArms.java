package de.fenrilio.drophider.emote;

import net.minecraft.class_1306;
import net.minecraft.class_5603;

/** Zugriff auf den Emote-Zustand eines Spielermodells für die Arm-Darstellung. */
public interface EmoteArms {

    /** {@code true} solange ein Emote für diesen Spieler läuft. */
    boolean multimod$emoting();

    /** Vanilla-Transform des Arms der angegebenen Seite. */
    class_5603 multimod$vanillaArm(class_1306 mainArm);
}
