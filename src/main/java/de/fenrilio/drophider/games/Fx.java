/*
 * Holds short-lived feedback for one game: particle and floating-text lists, a decaying screen
 * shake and a decaying full-area flash. It also offers static helpers for sound, easing, colour
 * arithmetic and pixel-style drawing. A game adds effects with burst, spray, text, shake and flash
 * when events happen, and calls update(dt) each frame to move, age and remove them. It then calls
 * render inside its own transform and reads shakeX and shakeY to offset its drawing; clear() drops
 * all instance state.
 */
package de.fenrilio.drophider.games;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

import org.joml.Matrix3x2fStack;

/**
 * Spielefeedback: Partikel-Bursts, schwebende Texte, Screen-Shake, Aufblinken
 * und Töne. Spiele erzeugen das Event, Fx kümmert sich um Bild und Ton.
 *
 * <p>Partikel und Texte liegen in Spielkoordinaten; render() verschiebt und
 * skaliert sie mit ox, oy und scale.
 */
public final class Fx {

  /**
   * Shared random source, also used by FourRow for bot jitter and effect positions.
   */
  static final Random RND = new Random();

  private static final class Particle {
    /**
     * Positions and velocities are in game units and units per second, age and life are in
     * seconds, and rot is in radians.
     */
    float x, y, vx, vy, age, life, size, grav, rot, vr, drag;
    int color;
  }

  private static final class FloatText {
    float x, y, vy, age, life, size;
    String s;
    int color;
  }

  private final List<Particle> ps = new ArrayList<>();
  private final List<FloatText> ts = new ArrayList<>();
  /**
   * shake is the largest offset in game units; flash is an intensity, visible while above 0.
   */
  private float shake;
  private float flash;
  private int flashColor;

  public void clear() {
    ps.clear();
    ts.clear();
    shake = 0;
    flash = 0;
  }

  /**
   * True while any particle or text is still alive.
   */
  public boolean busy() { return !ps.isEmpty() || !ts.isEmpty(); }

  /** Funkenschlag einer Farbe in alle Richtungen. */
  public void burst(float x, float y, int n, int color, float speed, float size, float life,
                    float gravity) {
    // A burst is a spray with no base velocity.
    spray(x, y, n, color, 0, 0, speed, size, life, gravity);
  }

  /** Partikel mit gemeinsamer Grundgeschwindigkeit (dx, dy) und zufälliger Streuung. */
  public void spray(float x, float y, int n, int color, float dx, float dy, float speed, float size,
                    float life, float gravity) {
    // No new particles are created once 700 exist.
    for (int i = 0; i < n && ps.size() < 700; i++) {
      double a = RND.nextDouble() * Math.PI * 2;
      // Each particle gets a random direction, 25 to 100 percent of speed, 60 to 120 percent of
      // life, 60 to 130 percent of size, and 0.8 to 1.2 of the colour's brightness.
      float sp = speed * (0.25f + RND.nextFloat() * 0.75f);
      Particle p = new Particle();
      p.x = x;
      p.y = y;
      p.vx = dx + (float) Math.cos(a) * sp;
      p.vy = dy + (float) Math.sin(a) * sp;
      p.life = life * (0.6f + RND.nextFloat() * 0.6f);
      p.size = size * (0.6f + RND.nextFloat() * 0.7f);
      p.grav = gravity;
      p.rot = RND.nextFloat() * 6.28f;
      p.vr = (RND.nextFloat() - 0.5f) * 14f;
      p.drag = 1.6f;
      p.color = shade(color, 0.8f + RND.nextFloat() * 0.4f);
      ps.add(p);
    }
  }

  /** Einblendender, aufsteigender Text. */
  public void text(float x, float y, String s, int color, float size) {
    FloatText t = new FloatText();
    t.x = x;
    t.y = y;
    // Texts start rising at 22 units per second, slow down in update and last 1.1 s.
    t.vy = -22f;
    t.life = 1.1f;
    t.size = size;
    t.s = s;
    t.color = color;
    ts.add(t);
  }

  /**
   * Taking the maximum keeps a weaker event from cutting a stronger shake short; flash works the
   * same way.
   */
  public void shake(float amount) { shake = Math.max(shake, amount); }

  public void flash(int color, float strength) { flashColor = color; flash = Math.max(flash, strength); }

  public void update(double dt) {
    float d = (float) dt;
    for (Particle p : ps) {
      p.age += d;
      p.vy += p.grav * d;
      // Linear drag, clamped at zero so a long frame cannot reverse the velocity. With drag 1.6
      // and dt 0.016, the factor is about 0.974.
      float k = Math.max(0f, 1f - p.drag * d);
      p.vx *= k;
      // Particles with gravity use a gentler 0.4 vertical damping so they keep falling; the rest
      // damp vertically by the same factor as horizontally.
      p.vy *= p.grav != 0 ? Math.max(0f, 1f - 0.4f * d) : k;
      p.x += p.vx * d;
      p.y += p.vy * d;
      p.rot += p.vr * d;
    }
    // Expired entries are removed after the loop, so the list does not change while it is being
    // iterated.
    ps.removeIf(p -> p.age >= p.life);
    for (FloatText t : ts) {
      t.age += d;
      t.y += t.vy * d;
      t.vy *= Math.max(0f, 1f - 2.5f * d);
    }
    ts.removeIf(t -> t.age >= t.life);
    // Shake decays by at least 6 per second, and faster when large: at 4 the rate is 36 per
    // second.
    shake = Math.max(0f, shake - d * Math.max(6f, shake * 9f));
    // A flash of strength 1 fades out in about 0.29 s.
    flash = Math.max(0f, flash - d * 3.5f);
  }

  /**
   * Returns a fresh random offset between minus shake and plus shake on every call, so the picture
   * jitters each frame.
   */
  public float shakeX() { return shake <= 0 ? 0 : (RND.nextFloat() - 0.5f) * 2f * shake; }
  public float shakeY() { return shake <= 0 ? 0 : (RND.nextFloat() - 0.5f) * 2f * shake; }

  public void render(class_332 g, class_327 f, float ox, float oy, float scale) {
    Matrix3x2fStack pose = g.method_51448();
    for (Particle p : ps) {
      // t runs from 0 to 1 over a particle's life; alpha falls as 1 minus t squared and size
      // shrinks to half.
      float t = p.age / p.life;
      float a = 1f - t * t;
      // The quad spans -1 to 1, so halving here makes its width equal to size times scale.
      float s = p.size * scale * (1f - 0.5f * t) / 2f;
      if (s <= 0.05f) continue;
      pose.pushMatrix();
      pose.translate(ox + p.x * scale, oy + p.y * scale);
      pose.rotate(p.rot);
      pose.scale(s, s);
      g.method_25294(-1, -1, 1, 1, alpha(p.color, a));
      pose.popMatrix();
    }
    for (FloatText t : ts) {
      float k = t.age / t.life;
      // Text stays opaque for 60 percent of its life, then fades linearly to zero.
      float a = k < 0.6f ? 1f : 1f - (k - 0.6f) / 0.4f;
      // During the first 0.18 s the text pops in with an overshoot.
      float pop = t.age < 0.18f ? easeOutBack(t.age / 0.18f) : 1f;
      float sc = Math.max(0.01f, t.size * pop);
      pose.pushMatrix();
      pose.translate(ox + t.x * scale, oy + t.y * scale);
      pose.scale(sc, sc);
      g.method_51433(f, t.s, -f.method_1727(t.s) / 2, -4, alpha(t.color, a), true);
      pose.popMatrix();
    }
  }

  /** Bildschirmfüllendes, weiches Aufblinken. */
  public void renderFlash(class_332 g, int x, int y, int w, int h) {
    // Alpha is capped at 80 percent of the flash colour's own alpha.
    if (flash > 0) g.method_25294(x, y, x + w, y + h, alpha(flashColor, Math.min(1f, flash) * 0.8f));
  }

  /** Spielt einen UI-Sound (Event oder Holder); Fehler werden ignoriert. */
  public static void sound(Object s, float pitch, float vol) {
    try {
      // Accepts either a holder, unwrapped to its sound event, or the event itself. A wrong type
      // throws ClassCastException, which the catch swallows together with other runtime errors.
      class_3414 e = s instanceof class_6880<?> h ? (class_3414) h.comp_349() : (class_3414) s;
      // Pitch is clamped to 0.5 to 2; volume passes through unchanged.
      class_310.method_1551().method_1483().method_4873(
          class_1109.method_4757(e, Math.max(0.5f, Math.min(2f, pitch)), vol));
    } catch (RuntimeException ignored) {
    }
  }

  // ---- Easing ----

  public static float clamp01(float v) { return v < 0 ? 0 : v > 1 ? 1 : v; }

  public static float easeOutBack(float t) {
    t = clamp01(t);
    float c1 = 1.70158f, c3 = c1 + 1f;
    // Overshoots above 1 before settling: t = 0 gives 0 and t = 1 gives 1.
    return 1f + c3 * (t - 1f) * (t - 1f) * (t - 1f) + c1 * (t - 1f) * (t - 1f);
  }

  public static float easeOutCubic(float t) { t = 1f - clamp01(t); return 1f - t * t * t; }

  public static float easeInQuad(float t) { t = clamp01(t); return t * t; }

  // ---- Farben ----

  public static int alpha(int argb, float a) {
    // Scales the existing alpha rather than replacing it, after clamping a to 0..1: an opaque
    // colour with a = 0.5 gets alpha 127.
    int al = (int) ((argb >>> 24 & 0xFF) * clamp01(a));
    return al << 24 | (argb & 0xFFFFFF);
  }

  public static int shade(int argb, float f) {
    // Multiplies each RGB channel and caps it at 255, keeping alpha, so factors above 1 brighten:
    // a red channel of 229 at 0.6 becomes 137.
    int r = Math.min(255, (int) ((argb >> 16 & 0xFF) * f));
    int gr = Math.min(255, (int) ((argb >> 8 & 0xFF) * f));
    int b = Math.min(255, (int) ((argb & 0xFF) * f));
    return argb & 0xFF000000 | r << 16 | gr << 8 | b;
  }

  public static int mix(int from, int to, float t) {
    t = clamp01(t);
    int r = 0;
    // Interpolates all four channels, alpha included; the unsigned shift keeps the alpha byte
    // positive. Halfway between 0x00 and 0xFF rounds to 128.
    for (int sh = 0; sh <= 24; sh += 8) {
      int ca = from >>> sh & 0xFF, cb = to >>> sh & 0xFF;
      r |= Math.round(ca + (cb - ca) * t) << sh;
    }
    return r;
  }

  // ---- Pixel-Ästhetik ----

  /** Block mit 3D-Schattierung und Noppen-Textur. */
  public static void block(class_332 g, int x, int y, int w, int h, int color, int seed) {
    if (w <= 0 || h <= 0) return;
    // Draws a darker one-pixel border, then the face, then bevel strips of width e, about a ninth
    // of the shorter side and at least 1.
    g.method_25294(x, y, x + w, y + h, shade(color, 0.55f));
    g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, color);
    int e = Math.max(1, Math.min(w, h) / 9);
    g.method_25294(x + 1, y + 1, x + w - 1, y + 1 + e, shade(color, 1.3f)); // oben
    g.method_25294(x + 1, y + 1 + e, x + 1 + e, y + h - 1, shade(color, 1.15f)); // links
    g.method_25294(x + 1, y + h - 1 - e, x + w - 1, y + h - 1, shade(color, 0.72f)); // unten
    g.method_25294(x + w - 1 - e, y + 1 + e, x + w - 1, y + h - 1 - e, shade(color, 0.82f)); // rechts
    // Stabile Noppen (Position nur vom Seed abhängig)
    int n = Math.min(14, w * h / 40);
    int hsh = seed * 73856093;
    for (int i = 0; i < n; i++) {
      // A linear congruential step seeded only by seed keeps the speckle positions identical every
      // frame. floorMod keeps them inside the face even when the hash is negative.
      hsh = hsh * 1103515245 + 12345;
      int px = x + 2 + e + Math.floorMod(hsh >> 8, Math.max(1, w - 4 - 2 * e));
      hsh = hsh * 1103515245 + 12345;
      int py = y + 2 + e + Math.floorMod(hsh >> 8, Math.max(1, h - 4 - 2 * e));
      g.method_25294(px, py, px + 1, py + 1, shade(color, (i & 1) == 0 ? 0.86f : 1.12f));
    }
  }

  /** Zentrierter, skalierter Text. */
  public static void textC(class_332 g, class_327 f, String s, float cx, float cy, float scale,
                           int color, boolean shadow) {
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.translate(cx, cy);
    pose.scale(scale, scale);
    // Centred horizontally on cx and shifted up 4 units before scaling.
    g.method_51433(f, s, -f.method_1727(s) / 2, -4, color, shadow);
    pose.popMatrix();
  }

  /** Einblendendes Banner mitten im Spielbereich. */
  public static void banner(class_332 g, class_327 f, int x, int y, int w, int h, String title,
                            String sub, int color, float age) {
    // Scales in with an overshoot over 0.3 s and fades in over 0.15 s; the scale is kept at 0.01
    // or more.
    float pop = easeOutBack(age / 0.3f);
    float a = clamp01(age / 0.15f);
    // Width fits the title at double size or the subtitle, whichever is wider, plus 20. Height is
    // 30, or 40 with a subtitle.
    int tw = Math.max(f.method_1727(title) * 2, sub == null ? 0 : f.method_1727(sub)) + 20;
    int bh = sub == null ? 30 : 40;
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.translate(x + w / 2f, y + h / 2f);
    pose.scale(Math.max(0.01f, pop), Math.max(0.01f, pop));
    g.method_25294(-tw / 2, -bh / 2, tw / 2, bh / 2, alpha(0xD0101014, a));
    g.method_25294(-tw / 2, -bh / 2, tw / 2, -bh / 2 + 1, alpha(color, a));
    g.method_25294(-tw / 2, bh / 2 - 1, tw / 2, bh / 2, alpha(color, a));
    pose.pushMatrix();
    // With a subtitle, the title moves up 6 and the subtitle is drawn below it at y 9.
    pose.translate(0, sub == null ? 0 : -6);
    pose.scale(2, 2);
    g.method_51433(f, title, -f.method_1727(title) / 2, -4, alpha(color, a), true);
    pose.popMatrix();
    if (sub != null) g.method_51433(f, sub, -f.method_1727(sub) / 2, 9, alpha(0xFFD8DAE0, a), false);
    pose.popMatrix();
  }
}
