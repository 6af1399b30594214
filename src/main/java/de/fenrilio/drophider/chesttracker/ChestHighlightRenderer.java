/*
 * Draws a see-through box around each position held by ChestHighlight, in the cycling rainbow
 * colour, with alpha and size taken from ChestHighlight.scale(). renderBoxes draws nothing unless
 * the highlight is active, a world is loaded, the dimension matches, positions exist and the scale
 * is above 0. It then turns depth testing off, puts all boxes into one shared buffer, draws that
 * buffer once and turns depth testing back on. A position whose container ChestTrackerManager
 * reports as gone is skipped, can be removed from the highlight, and is forgotten at most once
 * through FORGOTTEN.
 */
package de.fenrilio.drophider.chesttracker;

import de.fenrilio.drophider.storage.WorldKey;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_12249;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_9848;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.LoggerFactory;

/**
 * Zeichnet den Suchtreffer als schwebenden RGB-Kasten durch Wände hindurch.
 */
public final class ChestHighlightRenderer {

    /** „dim pos" bereits vergessener Stellen, damit jede nur einmal geloggt und vergessen wird. */
    private static final Set<String> FORGOTTEN = ConcurrentHashMap.newKeySet();

    private ChestHighlightRenderer() {
    }

    /**
     * Every early return comes before the GL depth calls, so those paths leave no GL state to
     * restore.
     */
    public static void renderBoxes(class_4184 camera) {
        if (!ChestHighlight.isActive()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        // A highlight set in another dimension stays active but is not drawn while the player is
        // elsewhere.
        String currentDim = mc.field_1687.method_27983().method_29177().toString();
        if (!currentDim.equals(ChestHighlight.dimension())) {
            return;
        }
        List<class_2338> positions = ChestHighlight.positions();
        if (positions.isEmpty()) {
            return;
        }
        // The scale is 1 for the first 15 s, then falls linearly over 10 s; at 20 s it is 0.5.
        float scale = ChestHighlight.scale();
        if (scale <= 0f) {
            return;
        }
        int rgb = ChestHighlight.rainbowRgb();
        float r = class_9848.method_61327(rgb) / 255f;
        float g = class_9848.method_61329(rgb) / 255f;
        float b = class_9848.method_61331(rgb) / 255f;
        // The alpha fades with the size: 110 at scale 1, round(55.0) = 55 at scale 0.5.
        int alpha = Math.round(110 * scale);
        int color = class_9848.method_61324(alpha, Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));

        class_243 camPos = camera.method_71156();
        // The pose holds only the camera rotation; renderBox adds each box's offset from the
        // camera, so world coordinates never enter this matrix.
        class_4587 pose = new class_4587();
        pose.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
        pose.method_22907(class_7833.field_40716.rotationDegrees(camera.method_19330() - 180f));

        class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        // All boxes share one consumer, and the single method_22994 call on the same render type
        // draws them together.
        class_4588 consumer = bufferSource.method_73477(class_12249.method_76023());

        // With the depth test off and the depth function set to GL_ALWAYS, the boxes show through
        // blocks. Both settings are restored after the flush so the rest of the frame is
        // depth-tested again.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_ALWAYS);

        for (class_2338 pos : positions) {
            if (ChestTrackerManager.isGone(mc, pos)) {
                // Kiste weg: nicht zeichnen, ggf. einmalig aus Suche und Speicher vergessen.
                if (ChestTrackerManager.shouldForget(mc, WorldKey.current(mc).key(), currentDim, pos, false)) {
                    // remove() installs a new list, while this loop goes on over the earlier list
                    // read into positions, so removing during iteration is allowed.
                    ChestHighlight.remove(pos);
                    // add() returns false for a key seen before, so the log line and forgetAt run
                    // only once per dimension and position while the class is loaded.
                    if (FORGOTTEN.add(currentDim + pos.method_10063())) {
                        LoggerFactory.getLogger("multimod").info(
                                "Kistentracker: vergesse (Suche) {} – dort steht {}", pos,
                                class_7923.field_41175.method_10221(mc.field_1687.method_8320(pos).method_26204()));
                        ChestTrackerManager.forgetAt(mc, currentDim, pos);
                    }
                }
                // A position that is gone is never drawn, even when shouldForget says no.
                continue;
            }
            renderBox(camPos, pos, consumer, pose, color, scale);
        }

        bufferSource.method_22994(class_12249.method_76023());
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    private static void renderBox(class_243 cameraPos, class_2338 pos, class_4588 consumer, class_4587 pose,
                                  int color, float scale) {
        // The push here and the pop at the end keep each box's translate and scale out of the next
        // box.
        pose.method_22903();
        // This is the offset from the camera to the block centre: for x = 10 and camera x = 12.3,
        // 10 + (0.5 − 12.3) = −1.8.
        double xOffset = pos.method_10263() + (0.5 - cameraPos.field_1352);
        double yOffset = pos.method_10264() + (0.5 - cameraPos.field_1351);
        double zOffset = pos.method_10260() + (0.5 - cameraPos.field_1350);
        pose.method_22904(xOffset, yOffset, zOffset);
        // The cube spans −1 to 1, so at scale 1 it is 1.1 blocks wide and slightly larger than the
        // block. It shrinks to 0 as scale falls.
        pose.method_22905(0.55f * scale, 0.55f * scale, 0.55f * scale);
        Matrix4f matrix = pose.method_23760().method_23761();

        // The six quads cover the faces at z = −1, z = 1, y = −1, y = 1, x = −1 and x = 1, four
        // vertices each.
        consumer.method_22918(matrix, -1.0f, -1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, -1.0f, 1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, 1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, -1.0f, -1.0f).method_39415(color);

        consumer.method_22918(matrix, -1.0f, -1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, -1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, 1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, -1.0f, 1.0f, 1.0f).method_39415(color);

        consumer.method_22918(matrix, -1.0f, -1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, -1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, -1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, -1.0f, -1.0f, 1.0f).method_39415(color);

        consumer.method_22918(matrix, -1.0f, 1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, -1.0f, 1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, 1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, 1.0f, -1.0f).method_39415(color);

        consumer.method_22918(matrix, -1.0f, -1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, -1.0f, -1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, -1.0f, 1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, -1.0f, 1.0f, -1.0f).method_39415(color);

        consumer.method_22918(matrix, 1.0f, -1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, 1.0f, -1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, 1.0f, 1.0f).method_39415(color);
        consumer.method_22918(matrix, 1.0f, -1.0f, 1.0f).method_39415(color);

        pose.method_22909();
    }
}
