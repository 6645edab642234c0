// Stand-in for Minecraft's Font (not the real game): six units a character, each text drawn as a
// quad (over its background, if any) in the render type its display mode asks for.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class Font {
    public static final int LINE_HEIGHT = 9;

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    public int m_92852_(Component text) {
        // Every character counts as six units wide; the game's Font sums each glyph's own advance.
        return text.getString().length() * 6;
    }

    /**
     * shadow is ignored here, whereas the game's Font draws a darker offset copy of the text when
     * it is true.
     */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        boolean seeThrough = mode == DisplayMode.SEE_THROUGH;
        float right = x + m_92852_(text);
        if ((backgroundColor >>> 24) != 0) {
            quad(buffers.m_6299_(seeThrough ? RenderType.m_269508_() : RenderType.m_269058_()),
                    pose, x - 1, y - 1, right, y + LINE_HEIGHT, backgroundColor, packedLight);
        }
        quad(buffers.m_6299_(seeThrough ? RenderType.textSeeThrough() : RenderType.text()),
                pose, x, y, right, y + LINE_HEIGHT - 1, color, packedLight);
        if (buffers instanceof RecordingBufferSource recording) {
            recording.texts.add(new RecordingBufferSource.Text(text.getString(), color, mode, packedLight));
        }
        return (int) right;
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose, float x0, float y0, float x1, float y1,
                             int argb, int light) {
        float[][] corners = {{x0, y0}, {x0, y1}, {x1, y1}, {x1, y0}};
        for (float[] corner : corners) {
            consumer.m_252986_(pose, corner[0], corner[1], 0.0F)
                    .m_6122_(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24)
                    .m_85969_(light).m_5752_();
        }
    }
}
