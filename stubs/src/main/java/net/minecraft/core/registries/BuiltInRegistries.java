// Stand-in for Minecraft's BuiltInRegistries (not the real game): the entity type registry.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    /** Filled by EntityType's own constants as that class loads. */
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new DefaultedRegistry<>();

    private BuiltInRegistries() {
    }
}
