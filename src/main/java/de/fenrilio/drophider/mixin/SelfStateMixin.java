/*
 * Adds one boolean flag to each class_10426 instance and exposes it through SelfState, so other
 * code can cast the object to read or set it.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.f5.SelfState;

import net.minecraft.class_10426;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10426.class)
public abstract class SelfStateMixin implements SelfState {

    /**
     * Held per instance and false until set.
     */
    @Unique private boolean multimod$self;

    @Override
    public boolean multimod$selfF5() {
        return multimod$self;
    }

    @Override
    public void multimod$setSelfF5(boolean v) {
        this.multimod$self = v;
    }
}
