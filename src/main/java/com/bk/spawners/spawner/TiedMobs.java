/*
 * Stamps an entity's persistent data with the packed position and generation of the spawner that
 * owns it, and reads those stamps back.
 */
package com.bk.spawners.spawner;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class TiedMobs {
    private static final String OWNER = "BKSpawnerPos";
    private static final String GENERATION = "BKSpawnerGen";

    private TiedMobs() {}

    public static void stamp(Entity entity, BlockPos spawnerPos, int generation) {
        CompoundTag data = entity.getPersistentData();
        data.m_128356_(OWNER, spawnerPos.m_121878_());
        data.m_128405_(GENERATION, generation);
    }

    @Nullable
    public static BlockPos ownerOf(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // 4 = long tag
        if (!data.m_128425_(OWNER, 4)) return null;
        return BlockPos.m_122022_(data.m_128454_(OWNER));
    }

    public static int generationOf(Entity entity) {
        // Returns 0 when no generation was stamped.
        return entity.getPersistentData().m_128451_(GENERATION);
    }

    public static boolean belongsTo(Entity entity, BlockPos spawnerPos) {
        // An unstamped entity yields null here, which never equals a position.
        return spawnerPos.equals(ownerOf(entity));
    }
}
