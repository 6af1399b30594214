package de.fenrilio.drophider.games;

import net.minecraft.class_327;
import net.minecraft.class_332;

/** Eingebettetes Minispiel. */
public interface Game {

  /** Interne ID, auch Schlüssel für die Bestenliste. */
  String id();
  /** Anzeigename. */
  String name();
  /** Bedienanleitung in einer Zeile. */
  String help();
  /**
   * Starts a new round. Implementations may keep session counters; FourRow keeps wins, losses and
   * streak.
   */
  void reset();

  /**
   * @param dt Sekunden seit dem letzten Bild.
   */
  void update(double dt);

  /** Zeichnet das Spiel in den Bereich (x, y, w, h). */
  void render(class_332 g, class_327 f, int x, int y, int w, int h, int mouseX, int mouseY);

  /**
   * Returns true when the key was consumed. The default consumes nothing.
   */
  default boolean key(int key) { return false; }

  default boolean click(double mx, double my, int button) { return false; }

  /**
   * Like key and click, false means the event was not handled.
   */
  default boolean scroll(double mx, double my, double delta) { return false; }

  /** true: kleinere Scores sind besser. */
  default boolean lowerIsBetter() { return false; }

  /** Einheit des Scores, "" für rein numerische Scores. */
  default String unit() { return ""; }

  /** Gibt Ressourcen frei. */
  default void close() {}
}
