/*
 * Draws the floating countdown above a spawner and works out a tint for the mob inside its cage,
 * both from the spawner's SpawnerState and the client settings. Tinting keeps its state in static
 * fields shared by three calls, which must come in order around one mob draw: beginTint computes
 * per-channel multipliers, wrap hands them to a TintingBufferSource, and endTint switches them
 * off. render picks one of three states, then stacks a headline, an optional dimmed label and an
 * optional progress bar one line apart in a scaled pose.
 */
package com.bk.spawners.client;

import com.bk.spawners.config.ClientConfig;
import com.bk.spawners.config.SpawnerRules;
import com.bk.spawners.spawner.SpawnerLogic;
import com.bk.spawners.spawner.SpawnerState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

import org.joml.Matrix4f;

/**
 * The countdown floating above a spawner, plus the tint applied to the mob
 * spinning inside its cage.
 */
public final class SpawnerIndicator {

    /**
     * This is in font units. With the 0.025 base scale at indicatorScale 1, a line is 0.25 blocks
     * and the 40-unit bar is exactly one block wide.
     */
    private static final int LINE_HEIGHT = 10;
    private static final float BAR_WIDTH = 40.0F;
    private static final float BAR_HEIGHT = 2.0F;

    /**
     * The tint pushed onto the mob inside the cage. White leaves it alone.
     */
    private static float tintRed = 1.0F;
    private static float tintGreen = 1.0F;
    private static float tintBlue = 1.0F;
    /**
     * Read by wrap. It is true only from a beginTint that passed every check until the next
     * endTint or beginTint.
     */
    private static boolean tinting;

    private SpawnerIndicator() {
    }

    /**
     * Starts tinting the mob about to be drawn for {@code spawner}. Only
     * lasts until {@link #endTint()}.
     */
    public static void beginTint(SpawnerBlockEntity spawner) {
        // Cleared first so that each early return below makes wrap pass the buffers through,
        // instead of reusing the previous spawner's tint.
        tinting = false;
        if (!ClientConfig.tintDisplayMob()) {
            return;
        }
        Level level = spawner.m_58904_();
        if (level == null || !SpawnerLogic.handles(spawner, level)) {
            return;
        }

        SpawnerState state = SpawnerLogic.stateOf(spawner);
        long now = level.m_46467_();
        // Cooling is drawn darkest, active in between, armed at full brightness.
        int colour;
        float light;
        // The first matching test wins, so a state that is both cooling down and active gets the
        // darkest tint.
        if (state.isCoolingDown(now)) {
            colour = ClientConfig.colorCooldown();
            light = 0.35F;
        } else if (state.isActive()) {
            colour = ClientConfig.colorActive();
            light = 0.7F;
        } else {
            colour = ClientConfig.colorArmed();
            light = 1.0F;
        }

        // Unpacks the 24-bit RGB from the config into floats from 0 to 1. For example, 0xFF9E3D
        // gives about 1.0, 0.62 and 0.24.
        float hr = (colour >> 16 & 0xFF) / 255.0F;
        float hg = (colour >> 8 & 0xFF) / 255.0F;
        float hb = (colour & 0xFF) / 255.0F;

        // Keep the hue, not its brightness.
        float max = Math.max(hr, Math.max(hg, hb));
        // A pure black colour would divide by zero here. With max set to 1, the channels stay 0
        // and the target is black.
        if (max <= 0.0F) {
            max = 1.0F;
        }
        // Scales the brightest channel to the state's light level, so the cooling colour 0xFF9E3D
        // becomes about 0.35, 0.22 and 0.08.
        hr = hr / max * light;
        hg = hg / max * light;
        hb = hb / max * light;

        float k = (float) ClientConfig.tintStrength();
        // Blends each multiplier from 1 toward its target by k. A k of 0 leaves the mob untouched,
        // and a k of 0.5 turns a red of 0.35 into 1 + (0.35 - 1) * 0.5 = 0.675.
        tintRed = 1.0F + ((hr - 1.0F) * k);
        tintGreen = 1.0F + ((hg - 1.0F) * k);
        tintBlue = 1.0F + ((hb - 1.0F) * k);
        tinting = true;
    }

    /**
     * Wraps {@code buffers} while a tint is active; otherwise returns them
     * unchanged.
     */
    public static MultiBufferSource wrap(MultiBufferSource buffers) {
        if (!tinting) {
            return buffers;
        }
        // Each call creates a new wrapper carrying the multipliers as they stand at that moment.
        return new TintingBufferSource(buffers, tintRed, tintGreen, tintBlue);
    }

    /**
     * Must follow every beginTint. Otherwise later wrap calls, for any spawner, keep applying the
     * last tint.
     */
    public static void endTint() {
        tinting = false;
    }

    public static void render(SpawnerBlockEntity spawner, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        if (!ClientConfig.showIndicator()) {
            return;
        }

        Level level = spawner.m_58904_();
        Minecraft client = Minecraft.m_91087_();
        if (level == null || client.f_91074_ == null) {
            return;
        }

        BlockPos pos = spawner.m_58899_();
        double range = ClientConfig.indicatorRange();
        // The distance is measured from the block's centre and compared against range squared.
        // With the default range of 24 blocks, the cut-off is 576.
        if (client.f_91074_.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)
                > (range * range)) {
            return;
        }

        // A foreign spawner that happens to be rendered must not show a
        // number with nothing behind it.
        if (!SpawnerLogic.handles(spawner, level)) {
            return;
        }

        SpawnerState state = SpawnerLogic.stateOf(spawner);
        long now = level.m_46467_();
        // Active is tested before the remaining time, so an active spawner shows its replacement
        // timer in the active colour even while ticks remain.
        boolean active = state.isActive();
        if (active && !ClientConfig.showWhenActive()) {
            return;
        }

        long remaining = state.ticksRemaining(now);
        int colour;
        MutableComponent headline;
        MutableComponent label;
        boolean counting = true;

        if (active) {
            colour = ClientConfig.colorActive();
            label = Component.m_237115_("bk_spawners.state.active");
            headline = Component.m_237113_(format(remaining));
        } else if (remaining > 0L) {
            colour = ClientConfig.colorCooldown();
            label = Component.m_237115_("bk_spawners.state.cooling");
            headline = Component.m_237113_(format(remaining));
        } else {
            colour = ClientConfig.colorArmed();
            label = Component.m_237115_("bk_spawners.state.ready");
            headline = Component.m_237115_("bk_spawners.headline.ready");
            counting = false;
        }

        SpawnerRules rules = SpawnerLogic.rulesFor(spawner);

        Font font = client.f_91062_;
        boolean seeThrough = ClientConfig.showThroughWalls();
        Font.DisplayMode displayMode =
                seeThrough ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL;
        // Same background opacity vanilla name tags use.
        int background = (int) (client.f_91066_.m_92141_(0.25F) * 255.0F) << 24;

        // Ignoring the block's own light is a legibility decision, not an
        // aesthetic one. Spawners live in dungeons, so a countdown drawn with
        // the light at its position is unreadable at exactly the moment it
        // has something to say.
        int lightmap = ClientConfig.indicatorFullBright() ? 0x00F000F0 : packedLight;

        // The pose-stack calls here and at the end must stay paired, or the translation and scale
        // leak into whatever is rendered next.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, ClientConfig.indicatorHeight(), 0.5);
        poseStack.m_252781_(client.m_91290_().m_253208_());
        // At indicatorScale 2 this is 0.05 blocks per font unit. The negative x and y factors flip
        // font space, in which y grows downward.
        float scale = 0.025F * (float) ClientConfig.indicatorScale();
        poseStack.m_85841_(-scale, -scale, scale);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        float y = 0.0F;
        // The text is centred on x by subtracting half its width. The config colour has no alpha
        // byte, so 0xFF000000 is ORed in to make it opaque.
        font.m_272077_(headline, -font.m_92852_(headline) / 2.0F, y, 0xFF000000 | colour,
                false, pose, buffers, displayMode, background, lightmap);
        y += LINE_HEIGHT;

        // The ready state skips the label, because its headline already names the state.
        if (counting && ClientConfig.showStateLabel()) {
            font.m_272077_(label, -font.m_92852_(label) / 2.0F, y, 0xFF000000 | dim(colour),
                    false, pose, buffers, displayMode, background, lightmap);
            y += LINE_HEIGHT;
        }

        if (counting && ClientConfig.showProgressBar()) {
            // drawProgressBar clamps the progress, so values below 0 draw an empty bar and values
            // above 1 a full one.
            drawProgressBar(poseStack, buffers, lightmap, y,
                    state.progress(now, rules), colour, seeThrough);
        }

        poseStack.m_85849_();
    }

    private static void drawProgressBar(PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, float y, float progress, int colour, boolean seeThrough) {
        float left = -BAR_WIDTH / 2.0F;
        // The bar spans -20 to 20. A progress of 0.25 puts the fill edge at -20 + 40 * 0.25 = -10.
        float filled = left + (BAR_WIDTH * Math.max(0.0F, Math.min(1.0F, progress)));

        // Picks the render type by the same seeThrough flag that chose the text's display mode.
        VertexConsumer consumer = buffers.m_6299_(
                seeThrough ? RenderType.m_269508_() : RenderType.m_269058_());
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        quad(consumer, pose, left, y, left + BAR_WIDTH, y + BAR_HEIGHT, 0x66000000, packedLight);
        // The fill is skipped at zero progress, where it would have no width.
        if (filled > left) {
            quad(consumer, pose, left, y, filled, y + BAR_HEIGHT, 0xDD000000 | colour, packedLight);
        }
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose,
            float x0, float y0, float x1, float y1, int argb, int packedLight) {
        // The unsigned shift keeps alpha between 0 and 255. A signed shift would turn 0xDD000000
        // into -35 instead of 221.
        int a = argb >>> 24;
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        // The corners go bottom-left, bottom-right, top-right and top-left in font coordinates,
        // giving one consistent winding for the quad.
        consumer.m_252986_(pose, x0, y1, 0.0F).m_6122_(r, g, b, a).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(pose, x1, y1, 0.0F).m_6122_(r, g, b, a).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(pose, x1, y0, 0.0F).m_6122_(r, g, b, a).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(pose, x0, y0, 0.0F).m_6122_(r, g, b, a).m_85969_(packedLight).m_5752_();
    }

    private static int dim(int colour) {
        // Scales each channel by 0.65 and truncates, so 0x8AB4FF becomes 0x5975A5. No alpha is
        // returned, so callers OR it in.
        int r = (int) ((colour >> 16 & 0xFF) * 0.65F);
        int g = (int) ((colour >> 8 & 0xFF) * 0.65F);
        int b = (int) ((colour & 0xFF) * 0.65F);
        return (r << 16) | (g << 8) | b;
    }

    private static String format(long ticks) {
        // Lower-cased with Locale.ROOT to match the validator's case-insensitive check. Any other
        // value falls through to the clock form. For 1250 ticks the three forms give 1:02, 62s and
        // 1250t, and seconds are truncated, so 39 ticks shows 0:01.
        return switch (ClientConfig.timeFormat().toLowerCase(Locale.ROOT)) {
            case "ticks" -> ticks + "t";
            case "seconds" -> (ticks / 20L) + "s";
            default -> {
                long seconds = ticks / 20L;
                yield String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
            }
        };
    }
}
