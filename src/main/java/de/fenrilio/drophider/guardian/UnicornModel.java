/*
 * Builds and animates a small unicorn part tree that stands in for the guardian model. createLayer
 * defines the named parts on a 64x64 texture, and the constructor looks them up by the same names.
 * method_2819 then poses them each frame from the render state. Leg swing, body bob and sway, neck
 * and tail motion mostly come from one phase value, cycle, so the parts stay in step. The elder
 * flag only decides whether the crown is shown.
 */
package de.fenrilio.drophider.guardian;

import net.minecraft.class_10031;
import net.minecraft.class_3532;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

/**
 * A little unicorn standing in for the guardian fish. 64x64 texture. Legs hang off the root
 * rather than the body, so they only follow the body's bobbing, not its rotation.
 */
public class UnicornModel extends class_583<class_10031> {
    private final class_630 body;
    private final class_630 neck;
    private final class_630 head;
    private final class_630 tail;
    private final class_630 crown;
    private final class_630 legFL;
    private final class_630 legFR;
    private final class_630 legBL;
    private final class_630 legBR;
    private final boolean elder;

    /**
     * Each name passed to method_32086 must match a child created in createLayer at the same
     * depth. The crown sits under head, under neck, under body, while the four legs sit directly
     * under root.
     */
    public UnicornModel(class_630 root, boolean elder) {
        super(root);
        this.elder = elder;
        this.body = root.method_32086("body");
        this.neck = this.body.method_32086("neck");
        this.head = this.neck.method_32086("head");
        this.crown = this.head.method_32086("crown");
        this.tail = this.body.method_32086("tail");
        this.legFL = root.method_32086("leg_fl");
        this.legFR = root.method_32086("leg_fr");
        this.legBL = root.method_32086("leg_bl");
        this.legBR = root.method_32086("leg_br");
    }

    public static class_5607 createLayer() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();

        class_5610 body = root.method_32117("body",
                class_5606.method_32108().method_32101(0, 0).method_32097(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 16.0F),
                class_5603.method_32090(0.0F, 10.0F, 0.0F));

        class_5610 neck = body.method_32117("neck",
                class_5606.method_32108().method_32101(48, 0).method_32097(-2.0F, -8.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                class_5603.method_32091(0.0F, -2.0F, -6.0F, 0.45F, 0.0F, 0.0F));
        neck.method_32117("mane",
                class_5606.method_32108().method_32101(30, 24).method_32097(-1.0F, -9.0F, 1.0F, 2.0F, 10.0F, 6.0F),
                class_5603.method_32091(0.0F, 0.0F, 0.0F, -0.1F, 0.0F, 0.0F));

        class_5610 head = neck.method_32117("head",
                class_5606.method_32108().method_32101(0, 24).method_32097(-3.0F, -3.0F, -7.0F, 6.0F, 6.0F, 7.0F),
                class_5603.method_32091(0.0F, -7.0F, 0.0F, -0.45F, 0.0F, 0.0F));
        head.method_32117("snout",
                class_5606.method_32108().method_32101(0, 54).method_32097(-2.0F, -1.0F, -4.0F, 4.0F, 4.0F, 4.0F),
                class_5603.method_32090(0.0F, 0.0F, -7.0F));
        head.method_32117("horn",
                class_5606.method_32108().method_32101(26, 24).method_32097(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                class_5603.method_32091(0.0F, -3.0F, -4.0F, -0.35F, 0.0F, 0.0F));
        head.method_32117("ear_l",
                class_5606.method_32108().method_32101(48, 26).method_32097(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                class_5603.method_32091(2.0F, -3.0F, -1.0F, 0.0F, 0.0F, 0.2F));
        head.method_32117("ear_r",
                class_5606.method_32108().method_32101(48, 26).method_32097(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                class_5603.method_32091(-2.0F, -3.0F, -1.0F, 0.0F, 0.0F, -0.2F));
        // elder crown — only rendered for the elder guardian
        head.method_32117("crown",
                class_5606.method_32108().method_32101(48, 40).method_32097(-2.0F, -2.0F, -2.0F, 4.0F, 2.0F, 4.0F),
                class_5603.method_32090(0.0F, -3.0F, -2.0F));

        body.method_32117("tail",
                class_5606.method_32108().method_32101(48, 12).method_32097(-1.5F, 0.0F, -1.5F, 3.0F, 10.0F, 3.0F),
                class_5603.method_32091(0.0F, -3.0F, 8.0F, 0.6F, 0.0F, 0.0F));

        // Each leg gets its own 3x10x3 box at v=40, side by side in u. For example, leg_br takes
        // u=36, px=-2.5 and pz=5.5, and is pivoted at y=14, which is the bottom of the body box
        // (pivot 10 plus half-height 4).
        for (String name : new String[] {"leg_fl", "leg_fr", "leg_bl", "leg_br"}) {
            int u = switch (name) {
                case "leg_fr" -> 12;
                case "leg_bl" -> 24;
                case "leg_br" -> 36;
                default -> 0;
            };
            float px = (name.equals("leg_fl") || name.equals("leg_bl")) ? 2.5F : -2.5F;
            float pz = (name.equals("leg_fl") || name.equals("leg_fr")) ? -5.5F : 5.5F;
            root.method_32117(name,
                    class_5606.method_32108().method_32101(u, 40).method_32097(-1.5F, 0.0F, -1.5F, 3.0F, 10.0F, 3.0F),
                    class_5603.method_32090(px, 14.0F, pz));
        }
        return class_5607.method_32110(modelData, 64, 64);
    }

    @Override
    public void method_2819(class_10031 state) {
        super.method_2819(state);
        float t = state.field_53328;
        // moving is capped at 1, so for values from 0 to 1 amp runs from 0.35 to 1.0. At moving=0
        // the legs still swing by 0.75*0.35=0.2625 and the body bobs by 0.8*0.35=0.28, which keeps
        // an idle animation.
        float moving = Math.min(1.0F, state.field_53451);
        float amp = 0.35F + 0.65F * moving;
        // cycle advances with both t and field_53450, the latter scaled by 0.6662, so either value
        // moves the gait forward.
        float cycle = t * 0.45F + state.field_53450 * 0.6662F;
        float stride = 0.75F * amp;
        // The back legs are offset by π from the front legs, so front and back swing in opposite
        // directions. Within each pair, the second leg lags by 0.6.
        this.legFL.field_3654 = class_3532.method_15362(cycle) * stride;
        this.legFR.field_3654 = class_3532.method_15362(cycle + 0.6F) * stride;
        this.legBL.field_3654 = class_3532.method_15362(cycle + 3.1415927F) * stride;
        this.legBR.field_3654 = class_3532.method_15362(cycle + 3.1415927F + 0.6F) * stride;
        float bob = class_3532.method_15374(cycle * 2.0F) * 0.8F * amp;
        // Because the legs hang off root, the same bob is added to each leg separately so they
        // move up and down with the body.
        this.body.field_3656 += bob;
        this.legFL.field_3656 += bob;
        this.legFR.field_3656 += bob;
        this.legBL.field_3656 += bob;
        this.legBR.field_3656 += bob;
        this.body.field_3654 = class_3532.method_15374(cycle) * 0.05F;

        // Angles are clamped in degrees before conversion. A head turn of 90 becomes 50 degrees,
        // about 0.873 radians. The pitch term is further scaled by 0.6, so it adds at most 24
        // degrees.
        this.head.field_3675 = class_3532.method_15363(state.field_53447, -50.0F, 50.0F) * (float) (Math.PI / 180.0);
        this.head.field_3654 += class_3532.method_15363(state.field_53448, -40.0F, 40.0F) * (float) (Math.PI / 180.0) * 0.6F;
        this.neck.field_3654 += class_3532.method_15374(cycle) * 0.08F;
        this.tail.field_3675 = class_3532.method_15374(t * 0.18F) * 0.45F;
        this.tail.field_3654 += class_3532.method_15362(cycle) * 0.15F;

        // This is set on every pose, so the crown's visibility always follows this instance's
        // elder flag.
        this.crown.field_3665 = this.elder;
    }
}
