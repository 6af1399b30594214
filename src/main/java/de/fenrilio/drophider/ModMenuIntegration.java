/*
 * Gives Mod Menu a factory that opens MultimodMenuScreen with the calling screen as its parent.
 */
package de.fenrilio.drophider;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import de.fenrilio.drophider.gui.MultimodMenuScreen;

/** Verbindet Mod Menu (Einstellungen-Knopf) mit der Hauptoberfläche. */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new MultimodMenuScreen(parent);
    }
}
