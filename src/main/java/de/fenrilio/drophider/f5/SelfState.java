/*
 * Declares one boolean flag, read by multimod$selfF5 and set by multimod$setSelfF5.
 */
package de.fenrilio.drophider.f5;

public interface SelfState {
    boolean multimod$selfF5();
    void multimod$setSelfF5(boolean v);
}
