// Stand-in for Minecraft's ParticleTypes (not the real game): the particles spawners show.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("flame");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("smoke");

    private ParticleTypes() {
    }

    public record SimpleParticleType(String name) implements ParticleOptions {
    }
}
