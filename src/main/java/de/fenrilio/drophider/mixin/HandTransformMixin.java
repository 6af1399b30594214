/*
 * First-person hand rendering in class_759's method_3228 is adjusted for the local player. One
 * hook sets the swing value to zero when ItemAnimations.vanillaOff accepts the swinging stack. The
 * HEAD hook picks one path: cancel the offhand when hideOffhand is on, hand off to
 * HandAnimRenderer for inspect or active animations, push an arm offset and scale for an empty
 * hand, or store a resolved transform in HandTransform.current. That stored transform is applied
 * by HandItemStateMixin during the item draw. The RETURN hook clears it and pops the stack if the
 * empty-hand path pushed.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.anim.HandAnimRenderer;
import de.fenrilio.drophider.anim.ItemAnimations;
import de.fenrilio.drophider.hand.HandTransform;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class HandTransformMixin {

    /**
     * Set only by the empty-hand path, and tells the RETURN hook to pop.
     */
    @Unique private boolean multimod$armPushed;

    /**
     * ordinal 2 is the third float parameter, swing, coming after partialTicks and pitch.
     */
    @ModifyVariable(method = "method_3228", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private float multimod$noSwing(float swing) {
        class_746 p = class_310.method_1551().field_1724;
        // A non-positive swing, or a missing player, passes through unchanged.
        if (swing <= 0.0F || p == null) return swing;
        // The stack comes from the hand in field_6266, not from the hand being drawn, so both
        // hands get the same answer.
        class_1799 swingingStack = p.field_6266 == class_1268.field_5810 ? p.method_6079() : p.method_6047();
        return ItemAnimations.vanillaOff(swingingStack) ? 0.0F : swing;
    }

    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
	private void multimod$before(class_742 player, float partialTicks, float pitch, class_1268 hand,
								 float swing, class_1799 stack, float equip, class_4587 pose, class_11659 queue,
								 int light, CallbackInfo ci) {

		// Reset at the start of every call, so nothing from a previous hand or player carries into
		// this one.
		HandTransform.current = null;
		multimod$armPushed = false;
		// Other players reach none of the branches below, so their rendering is left as is.
		if (player != class_310.method_1551().field_1724) return;

		if (hand == class_1268.field_5810 && DropHiderConfig.hideOffhand && DropHiderConfig.modEnabled) {
			ci.cancel(); return;
		}

		// Inspect runs only when no animation is active; when one is, the ItemAnimations.active()
		// branch below handles the hand instead.
		if (hand == class_1268.field_5808 && !stack.method_7960()
				&& ItemAnimations.inspectBlend(partialTicks) > 0f && !ItemAnimations.active()) {
			HandAnimRenderer.inspect((class_759) (Object) this, player, stack, pose, queue, light,
					partialTicks);
			ci.cancel(); return;
		}

		if (ItemAnimations.active()) {
			// Called whenever an animation is active, even for the offhand or an empty hand, which
			// then go on to the normal path.
			ItemAnimations.playing();
			if (hand == class_1268.field_5808 && !stack.method_7960()) {
				HandAnimRenderer.render((class_759) (Object) this, player, stack, pose, queue, light,
						partialTicks);
				ci.cancel(); return;
			}
		}

        boolean main = hand == class_1268.field_5808;
        class_1306 arm = main ? player.method_6068() : player.method_6068().method_5928();
        boolean right = arm == class_1306.field_6183;
        // Empty hands are moved on the pose itself here, and the push is undone in multimod$after.
        if (stack.method_7960()) {
            HandTransform.Transform t = HandTransform.resolveArm(main);
            if (t == null) return;
            // side mirrors x for the left arm; for example, x = 0.2 becomes -0.2.
            float side = right ? 1f : -1f;
            pose.method_22903();
            pose.method_46416(side * t.x, t.y, t.z);
            // Skipped at 1, since the three steps would leave the pose unchanged.
            if (t.scale != 1f) {
                // scale around the arm's pivot
                pose.method_46416(side * 0.64f, -0.6f, -0.72f);
                pose.method_22905(t.scale, t.scale, t.scale);
                // Exactly reverses the first move, so only the scale remains about that point.
                pose.method_46416(-side * 0.64f, 0.6f, 0.72f);
            }
            multimod$armPushed = true;
            return;
        }

        // Left for HandItemStateMixin to use during the item draw; a null result means no
        // transform is applied.
        HandTransform.current = HandTransform.resolve(stack, main);
        HandTransform.currentRight = right;
    }

    @Inject(method = "method_3228", at = @At("RETURN"))
    private void multimod$after(class_742 player, float partialTicks, float pitch, class_1268 hand, float swing, class_1799 stack, float equip,
                                class_4587 pose, class_11659 queue, int light, CallbackInfo ci) {

        // Cleared again in case the item draw never used it.
        HandTransform.current = null;
        if (multimod$armPushed) {
            multimod$armPushed = false;
            pose.method_22909();
        }
    }
}
