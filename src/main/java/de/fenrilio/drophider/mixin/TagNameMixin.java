/*
 * Draws an animated tag line above entity nametags and fills in the local player's own nametag.
 * multimod$selfTag runs at the end of state extraction: it can give the local player a name and
 * position, and it decorates player names. multimod$tag runs before the label is drawn and needs
 * that name and position. It submits the entity's tag from Tags.shownOf either as one frame or, in
 * wave mode, as separate pieces, each with its own vertical offset.
 */
package de.fenrilio.drophider.mixin;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.tags.Presence;
import de.fenrilio.drophider.tags.TagAnim;
import de.fenrilio.drophider.tags.Tags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10017;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_897;
import net.minecraft.class_9064;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_897.class)
public abstract class TagNameMixin {
    @Inject(method = "method_3936", at = @At("HEAD"))
    private void multimod$tag(class_10017 s, class_4587 pose, class_11659 collector, class_12075 camera, CallbackInfo ci) {
        // Only class_10055 states that have both a name and a position get a tag. The entity is
        // then looked up by state.field_53528 in the current world.
        if (!((Object) s instanceof class_10055 state) || state.field_53337 == null || state.field_53338 == null) return;
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_1297 e = mc.field_1687.method_8469(state.field_53528);
        if (e == null) return;
        TagAnim.Shown sh = Tags.shownOf(e.method_5667());
        if (sh == null) return;
        // The offset stacks upward from -10: another -10 when field_62758 is set, -10 when
        // field_53525 is present, and -11 when Tags.LABYMOD is set. With all three it is -41.
        int y = (state.field_62758 ? -10 : 0) - 10;
        if (state.field_53525 != null) y -= 10;
        if (Tags.LABYMOD) y -= 11;
        long now = System.currentTimeMillis();
        if (sh.wave() && camera.field_63081 != null) {
            // Render each character separately so it can be offset by its own wave height.
            class_327 font = mc.field_1772;
            List<class_2561> parts = new ArrayList<>();
            List<Integer> dy = new ArrayList<>();
            // An icon with empty text is skipped. Otherwise it becomes the first part, followed by
            // a space and with no wave offset, which keeps dy index-aligned with parts.
            if (!sh.icon().getString().isEmpty()) {
                parts.add(class_2561.method_43473().method_10852(sh.icon()).method_10852(class_2561.method_43470(" ")));
                dy.add(0);
            }
            // Colours and wave heights come from one timestamp, so every glyph in a frame is in
            // phase. wy is indexed by glyph position.
            int[] cols = TagAnim.colors(sh, now);
            int[] wy = TagAnim.wave(sh, now);
            for (int i = 0; i < sh.glyphs().size(); i++) {
                parts.add(TagAnim.glyph(sh, i, cols));
                dy.add(wy[i]);
            }
            // x starts at minus half the total width. Each part is centred at x plus half its own
            // width, then x moves on by that width. For widths 6 and 4, x starts at -5 and the
            // centres are -2 and 3.
            int total = 0;
            for (class_2561 c : parts) total += font.method_27525(c);
            float x = -total / 2f;
            for (int i = 0; i < parts.size(); i++) {
                int w = font.method_27525(parts.get(i));
                // Shift the part's centre sideways in camera space (0.025 is the nametag scale).
                Vector3f off = camera.field_63081.transform(new Vector3f(0.025f * (x + w / 2f), 0f, 0f));
                collector.method_73482(pose, state.field_53338.method_1031(off.x, off.y, off.z), y + dy.get(i),
                    parts.get(i), !state.field_53334, state.field_61820, state.field_53332, camera);
                x += w;
            }
            // Returning here skips the single-frame submission below.
            return;
        }
        // Used when wave mode is off or camera.field_63081 is null: the whole frame is drawn at
        // the unshifted position.
        collector.method_73482(pose, state.field_53338, y, TagAnim.frame(sh, now), !state.field_53334, state.field_61820, state.field_53332, camera);
    }

    @Inject(method = "method_62354", at = @At("TAIL"))
    private void multimod$selfTag(class_1297 entity, class_10017 state, float partial, CallbackInfo ci) {
        var mc = class_310.method_1551();
        // Give the local player a nametag outside first person when self tags are enabled.
        if (entity == mc.field_1724 && state.field_53337 == null && DropHiderConfig.tagSelf
            && !mc.field_1690.method_31044().method_31034() && Tags.own() != null) {
            state.field_53337 = entity.method_5476();
            // The position is the entity's attachment point of type field_47745, index 0, at the
            // interpolated rotation from method_61415.
            state.field_53338 = entity.method_56072()
                .method_55675(class_9064.field_47745, 0, entity.method_61415(partial));
        }
        // Add the presence badge to player nametags.
        if ((Object) state instanceof class_10055 && state.field_53337 != null && (Object) entity instanceof class_1657 pl
            && Presence.has(pl.method_5667(), entity == mc.field_1724)) {
            state.field_53337 = Presence.decorate(state.field_53337);
        }
    }
}
