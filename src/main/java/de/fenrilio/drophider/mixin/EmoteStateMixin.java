/*
 * Every class_10055 render state gains emote playback data: the emote, its start value and a stop
 * value. All three are read and written through the EmoteState interface.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.emote.Emote;
import de.fenrilio.drophider.emote.EmoteState;

import net.minecraft.class_10055;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10055.class)
public class EmoteStateMixin implements EmoteState {

    @Unique private Emote multimod$emote;
    @Unique private long multimod$start;
    /**
     * Zero is the value multimod$set resets this to, so it stays zero until multimod$stopAt is
     * called.
     */
    @Unique private long multimod$stop;

    @Override public Emote multimod$emote() { return multimod$emote; }
    @Override public long multimod$start() { return multimod$start; }

    @Override
    public void multimod$set(Emote e, long start) {
        multimod$emote = e;
        multimod$start = start;
        // Starting a new emote clears any stop value left over from the previous one.
        multimod$stop = 0L;
    }

    @Override public long multimod$stop() { return multimod$stop; }
    @Override public void multimod$stopAt(long stop) { this.multimod$stop = stop; }
}
