// Stand-in for Forge's MobSpawnEvent (not the real Forge): the position check and finalize steps
// of a spawn.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.BaseSpawner;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's MobSpawnEvent also gives the spawn coordinates, which this stub does not carry.
 */
public abstract class MobSpawnEvent extends Event {
    private final Mob mob;
    private final ServerLevel level;
    private final MobSpawnType spawnType;
    @Nullable
    private final BaseSpawner spawner;

    protected MobSpawnEvent(Mob mob, ServerLevel level, MobSpawnType spawnType, @Nullable BaseSpawner spawner) {
        this.mob = mob;
        this.level = level;
        this.spawnType = spawnType;
        this.spawner = spawner;
    }

    public Mob getEntity() {
        return mob;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    @Nullable
    public BaseSpawner getSpawner() {
        return spawner;
    }

    /** DENY refuses the position, ALLOW accepts it, DEFAULT asks the mob's own rules. */
    public static class PositionCheck extends MobSpawnEvent {
        public PositionCheck(Mob mob, ServerLevel level, MobSpawnType spawnType, @Nullable BaseSpawner spawner) {
            super(mob, level, spawnType, spawner);
        }
    }

    /** Cancelling it refuses the spawn. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final DifficultyInstance difficulty;
        @Nullable
        private final SpawnGroupData spawnData;
        @Nullable
        private final CompoundTag spawnTag;

        public FinalizeSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType,
                             @Nullable SpawnGroupData spawnData, @Nullable CompoundTag spawnTag,
                             @Nullable BaseSpawner spawner) {
            super(mob, level, spawnType, spawner);
            this.difficulty = difficulty;
            this.spawnData = spawnData;
            this.spawnTag = spawnTag;
        }

        public DifficultyInstance getDifficulty() {
            return difficulty;
        }

        @Nullable
        public SpawnGroupData getSpawnData() {
            return spawnData;
        }

        @Nullable
        public CompoundTag getSpawnTag() {
            return spawnTag;
        }
    }
}
