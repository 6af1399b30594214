/*
 * Draws a URL's image as a 16×16 icon by asking Avatars for a ready texture id and drawing it only
 * when one exists; a false return tells the caller to draw its own fallback instead.
 */
package de.fenrilio.drophider.gui.ui;

import de.fenrilio.drophider.partner.Avatars;

import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * 16×16 icons from a URL (e.g. the item icon an AH listing carries). Loaded through the partner
 * avatars' loader: each URL is fetched once in the background, turned into a texture on the client
 * thread and kept for the session; until then {@link #draw} returns false so the caller draws its
 * fallback.
 */
public final class RemoteIcons {
    private RemoteIcons() {}

    /** Draws the icon at x, y (16×16). False while it is loading, failed, or the URL is null/blank. */
    public static boolean draw(class_332 g, String url, int x, int y) {
        if (url == null || url.isBlank()) return false;
        class_2960 id = Avatars.get(url);
        if (id == null) return false;
        // The whole texture is stretched over the box from x, y to x + 16, y + 16.
        g.method_70845(id, x, y, x + 16, y + 16, 0f, 1f, 0f, 1f);
        return true;
    }
}
