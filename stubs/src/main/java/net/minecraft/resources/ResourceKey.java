// Stand-in for Minecraft's ResourceKey (not the real game): a typed registry entry id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {

    public ResourceLocation m_135782_() {
        return location;
    }
}
