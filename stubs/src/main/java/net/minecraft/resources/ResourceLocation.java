// Stand-in for Minecraft's ResourceLocation (not the real game): a "namespace:path" id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    /** "zombie" reads as "minecraft:zombie". */
    public ResourceLocation(String id) {
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft",
                id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
