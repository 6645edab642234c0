// Stand-in for Minecraft's SpawnData (not the real game): the tag of the entity to spawn.
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;

public final class SpawnData {
    private final CompoundTag entityToSpawn;

    public SpawnData() {
        this(new CompoundTag());
    }

    public SpawnData(CompoundTag entityToSpawn) {
        this.entityToSpawn = entityToSpawn;
    }

    public CompoundTag m_186567_() {
        return entityToSpawn;
    }
}
