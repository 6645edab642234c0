package com.bk.spawners.spawner;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;

/**
 * Implemented on BaseSpawner by mixin to expose the mod's per-spawner state and spawn data.
 */
public interface SpawnerDuck {

    /**
     * The mixin creates the state on first call, so this never returns null.
     */
    SpawnerState bk_spawners$state();

    /**
     * The spawner's next spawn data, drawing from the level's random when a level is given.
     */
    @Nullable
    SpawnData bk_spawners$spawnData(@Nullable Level level, BlockPos pos);
}
