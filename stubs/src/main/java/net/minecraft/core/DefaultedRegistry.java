// Stand-in for Minecraft's DefaultedRegistry (not the real game): ids to entries and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /**
     * Unregistered values give null here; the game's defaulted registry answers with its default
     * key instead.
     */
    @Nullable
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }
}
