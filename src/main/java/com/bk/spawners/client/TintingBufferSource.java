/*
 * Hands out a wrapper around each buffer its delegate returns, so the tint sits between the
 * renderer and the real buffer. The wrapper forwards every call as given, except the two that take
 * four int channels: m_6122_ and m_7404_ pass their first three through tint() with this
 * instance's red, green and blue, and keep the fourth unchanged. The chained calls return the
 * wrapper, so a whole vertex built by chaining stays inside it.
 */
package com.bk.spawners.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Wraps another buffer source and multiplies the colour of every vertex its buffers take by a
 * fixed tint. A tint of 1, 1, 1 leaves the colours unchanged.
 */
public final class TintingBufferSource implements MultiBufferSource {

    private final MultiBufferSource delegate;
    private final float red;
    private final float green;
    private final float blue;

    public TintingBufferSource(MultiBufferSource delegate, float red, float green, float blue) {
        this.delegate = delegate;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        // A new wrapper for each call; it keeps only the buffer it wraps and reads the factors
        // from this outer instance.
        return new Tinting(delegate.m_6299_(type));
    }

    /**
     * Example: channel 200 with factor 0.5 gives 100; with factor 1.5 it gives 300, which is
     * clamped to 255.
     */
    private int tint(int channel, float factor) {
        // Rounded and clamped, so a tint can never push a channel outside 0..255.
        return Math.max(0, Math.min(255, Math.round(channel * factor)));
    }

    /** Passes every call through, with the colour tinted on the way. */
    private final class Tinting implements VertexConsumer {

        private final VertexConsumer inner;

        Tinting(VertexConsumer inner) {
            this.inner = inner;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            inner.m_5483_(x, y, z);
            // Returning this rather than the inner buffer's result keeps the next chained call
            // inside the wrapper; otherwise a later colour call would skip the tint.
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            inner.m_6122_(tint(r, red), tint(g, green), tint(b, blue), a);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            inner.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            inner.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            inner.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            inner.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            inner.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            inner.m_7404_(tint(r, red), tint(g, green), tint(b, blue), a);
        }

        @Override
        public void m_141991_() {
            inner.m_141991_();
        }
    }
}
