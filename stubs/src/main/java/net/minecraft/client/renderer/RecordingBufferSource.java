// Stand-in for the game's frame buffers (not the real game): records what is drawn, vertex by
// vertex with its colour, and each text with its colour, so that a run can tell what a player sees.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

public class RecordingBufferSource implements MultiBufferSource {

    public record Vertex(RenderType type, double x, double y, double z, int red, int green, int blue, int alpha, int light) {
    }

    public record Text(String text, int color, Font.DisplayMode mode, int light) {
    }

    public final List<Vertex> vertices = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        return new VertexConsumer() {
            private double x;
            private double y;
            private double z;
            private int[] color = {255, 255, 255, 255};
            private int[] fixedColor;
            private int light;

            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                this.x = x;
                this.y = y;
                this.z = z;
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                color = new int[] {red, green, blue, alpha};
                return this;
            }

            // Texture, overlay and normal values are dropped, so recorded vertices keep only
            // position, colour and light.
            @Override
            public VertexConsumer m_7421_(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer m_7122_(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer m_7120_(int u, int v) {
                light = u | v << 16;
                return this;
            }

            @Override
            public VertexConsumer m_5601_(float x, float y, float z) {
                return this;
            }

            @Override
            public void m_5752_() {
                // A colour fixed with m_7404_ wins over the per-vertex colour until m_141991_
                // clears it; before any colour call the vertex colour is opaque white.
                int[] c = fixedColor != null ? fixedColor : color;
                vertices.add(new Vertex(type, x, y, z, c[0], c[1], c[2], c[3], light));
            }

            @Override
            public void m_7404_(int red, int green, int blue, int alpha) {
                fixedColor = new int[] {red, green, blue, alpha};
            }

            @Override
            public void m_141991_() {
                fixedColor = null;
            }
        };
    }
}
