/*
 * Renders guardians and elder guardians through the vanilla renderers, but picks the model and
 * texture from GuardianDesign.on() on every render call. When it is on, the unicorn model and the
 * unicorn texture are used; otherwise the captured vanilla model and the superclass texture are
 * used. Because the choice is made per call, toggling the config takes effect on the next frame.
 * The nested Elder class does the same swap with the elder texture and a unicorn built with elder
 * set to true.
 */
package de.fenrilio.drophider.guardian;

import de.fenrilio.drophider.mixin.LivingRendererModelAccess;

import net.minecraft.class_10031;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_893;
import net.minecraft.class_907;

/** Swaps the guardian render model between the vanilla fish and the {@link UnicornModel} per frame. */
public class UnicornGuardianRenderer extends class_907 {
    /**
     * Field initializers run after super(ctx) returns, so this captures the model the superclass
     * constructor installed, and it is the only way back once the unicorn has been set.
     */
    private final class_583 vanilla = ((LivingRendererModelAccess) this).multimod$getModel();
    private final UnicornModel unicorn;

    public UnicornGuardianRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.unicorn = new UnicornModel(ctx.method_32167(GuardianDesign.LAYER), false);
    }

    @Override
    public class_2960 method_3976(class_10031 state) {
        return GuardianDesign.on() ? GuardianDesign.TEXTURE : super.method_3976(state);
    }

    /**
     * The model is written through the accessor before super renders, so whichever model the
     * previous frame left in place is always replaced.
     */
    @Override
    public void method_3977(class_10031 state, class_4587 matrices, class_11659 queue,
                            class_12075 camera) {
        ((LivingRendererModelAccess) this).multimod$setModel(GuardianDesign.on() ? unicorn : vanilla);
        super.method_3977(state, matrices, queue, camera);
    }

    public static class Elder extends class_893 {
        private final class_583 vanilla = ((LivingRendererModelAccess) this).multimod$getModel();
        private final UnicornModel unicorn;

        public Elder(class_5617.class_5618 ctx) {
            super(ctx);
            this.unicorn = new UnicornModel(ctx.method_32167(GuardianDesign.LAYER), true);
        }

        @Override
        public class_2960 method_3976(class_10031 state) {
            return GuardianDesign.on() ? GuardianDesign.TEXTURE_ELDER : super.method_3976(state);
        }

        @Override
        public void method_3977(class_10031 state, class_4587 matrices, class_11659 queue,
                                class_12075 camera) {
            ((LivingRendererModelAccess) this).multimod$setModel(GuardianDesign.on() ? unicorn : vanilla);
            super.method_3977(state, matrices, queue, camera);
        }
    }
}
