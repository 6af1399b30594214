/*
 * Emote slot on a state: current emote, start mark, nanosecond stop mark.
 */
package de.fenrilio.drophider.emote;

public interface EmoteState {
    Emote multimod$emote();

    long multimod$start();

    void multimod$set(Emote emote, long start);

    long multimod$stop();

    void multimod$stopAt(long nanos);
}
