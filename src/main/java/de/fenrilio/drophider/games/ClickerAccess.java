package de.fenrilio.drophider.games;

/** Read-only access to the Clicker's emerald count. */
public final class ClickerAccess {
    private ClickerAccess() {}

    /**
     * Reads Clicker.state() on every call; nothing is cached here.
     */
    public static double emeralds() {
        return Clicker.state().emeralds;
    }
}
