/*
 * Static helpers that connect vanilla spawners to the mod's per-spawner state, reached by casting
 * BaseSpawner to SpawnerDuck. Whether a spawner is handled, and which rules apply, is resolved
 * from the dimension id and the id of the entity type in the next spawn data. trySpawn places at
 * most one entity, stamps it with the spawner's position and generation, then records it in the
 * state. reconcile re-adopts or discards stamped mobs the state does not list. forEachSpawnerNear
 * finds spawner block entities within a radius by scanning chunks.
 */
package com.bk.spawners.spawner;

import com.bk.spawners.config.SpawnerConfig;
import com.bk.spawners.config.SpawnerRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

public final class SpawnerLogic {

    /**
     * A default-constructed rules instance.
     */
    public static final SpawnerRules FALLBACK_RULES = new SpawnerRules();

    private SpawnerLogic() {
    }

    public static SpawnerState stateOf(BaseSpawner spawner) {
        // The cast relies on the mixin having added SpawnerDuck to every BaseSpawner.
        return ((SpawnerDuck) spawner).bk_spawners$state();
    }

    public static SpawnerState stateOf(SpawnerBlockEntity blockEntity) {
        return stateOf(blockEntity.m_59801_());
    }

    public static boolean handles(BaseSpawner spawner, @Nullable Level level, BlockPos pos) {
        // A null level always counts as not handled.
        if (level == null) {
            return false;
        }
        return stateOf(spawner).isHandled(level, pos, spawner);
    }

    public static boolean handles(SpawnerBlockEntity blockEntity, Level level) {
        return stateOf(blockEntity).isHandled(level, blockEntity.m_58899_(), blockEntity.m_59801_());
    }

    public static SpawnerRules rulesFor(SpawnerBlockEntity blockEntity) {
        return stateOf(blockEntity).rules();
    }

    /** Spawners without a block entity are never handled. */
    static boolean resolveHandled(BaseSpawner spawner, Level level, BlockPos pos) {
        if (!SpawnerConfig.enabled()) {
            return false;
        }

        if (spawner.getSpawnerBlockEntity() == null) {
            return false;
        }

        return SpawnerConfig.handles(level.m_46472_().m_135782_(), entityIdOf(spawner, level, pos));
    }

    static SpawnerRules resolveRules(BaseSpawner spawner, Level level, BlockPos pos) {
        return SpawnerConfig.rulesFor(level.m_46472_().m_135782_(), entityIdOf(spawner, level, pos));
    }

    @Nullable
    private static ResourceLocation entityIdOf(BaseSpawner spawner, @Nullable Level level, BlockPos pos) {
        SpawnData data = ((SpawnerDuck) spawner).bk_spawners$spawnData(level, pos);
        if (data == null) {
            return null;
        }
        return EntityType.m_20637_(data.m_186567_())
                .map(BuiltInRegistries.f_256780_::m_7981_)
                .orElse(null);
    }

    /**
     * Tries to spawn one entity from the spawner's next spawn data, tying it to the spawner.
     * Returns whether an entity entered the level.
     */
    public static boolean trySpawn(ServerLevel level, BlockPos pos, BaseSpawner spawner,
                                   SpawnerState state, SpawnerRules rules) {
        // Spawn data is drawn with the level's random. Missing data or an unreadable type ends the
        // call with false, before any position is tried.
        SpawnData data = ((SpawnerDuck) spawner).bk_spawners$spawnData(level, pos);
        if (data == null) {
            return false;
        }

        CompoundTag toSpawn = data.m_186567_();
        Optional<EntityType<?>> maybeType = EntityType.m_20637_(toSpawn);
        if (maybeType.isEmpty()) {
            return false;
        }

        EntityType<?> type = maybeType.get();
        // A spawn is refused only when all three hold: the rules do not allow peaceful spawning,
        // the type's category fails the m_21609_ check, and the difficulty is PEACEFUL.
        if (!rules.allowInPeaceful) {
            if (!type.m_20674_().m_21609_()) {
                if (level.m_46791_() == Difficulty.PEACEFUL) {
                    return false;
                }
            }
        }

        RandomSource random = level.m_213780_();
        // The "Pos" entry is read as a list of NBT doubles (tag type 6); any values present
        // replace the computed coordinates.
        ListTag fixedPos = toSpawn.m_128437_("Pos", 6);

        // With forceSpawnAtBlock, one extra pass places the entity on top of the spawner.
        int passes = rules.spawnAttempts + (rules.forceSpawnAtBlock ? 1 : 0);
        // For example, spawnAttempts 3 with forceSpawnAtBlock gives 4 passes, and only attempt 3
        // is the last resort. With spawnAttempts 0 and the flag set, only the last-resort pass
        // runs.
        for (int attempt = 0; attempt < passes; ++attempt) {
            boolean lastResort = attempt >= rules.spawnAttempts;

            double x, y, z;
            if (lastResort) {
                x = pos.m_123341_() + 0.5D;
                y = pos.m_123342_() + 1;
                z = pos.m_123343_() + 0.5D;
            } else {
                // The difference of two random doubles falls between -1 and 1, so spawnRange 4
                // puts x within 4 blocks of the block centre on either side.
                x = pos.m_123341_() + 0.5D + (random.m_188500_() - random.m_188500_()) * rules.spawnRange;
                y = pos.m_123342_() + random.m_188503_(3) - 1;
                z = pos.m_123343_() + 0.5D + (random.m_188500_() - random.m_188500_()) * rules.spawnRange;
            }

            // Overrides apply on every pass, the last resort included. A list of two entries
            // replaces only x and y.
            if (fixedPos.size() >= 1) {
                x = fixedPos.m_128772_(0);
            }
            if (fixedPos.size() >= 2) {
                y = fixedPos.m_128772_(1);
            }
            if (fixedPos.size() >= 3) {
                z = fixedPos.m_128772_(2);
            }

            // The last-resort pass skips the collision check.
            if (lastResort || level.m_45772_(type.m_20585_(x, y, z))) {
                // Copied into finals so the lambda below can capture them.
                final double spawnX = x;
                final double spawnY = y;
                final double spawnZ = z;

                Entity entity = EntityType.m_20645_(toSpawn, level, e -> {
                    e.m_7678_(spawnX, spawnY, spawnZ, e.m_146908_(), e.m_146909_());
                    return e;
                });
                // Failing to create the entity ends the whole call, not just this pass.
                if (entity == null) {
                    return false;
                }

                // The position is kept, and the entity gets a random yaw between 0 and 360 and a
                // pitch of 0.
                entity.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        random.m_188501_() * 360.0F, 0.0F);

                if (entity instanceof Mob mob) {
                    // A rejected position or a null finalize event moves on to the next pass, and
                    // the created entity is never added.
                    if (!positionAllowed(mob, level, data, spawner, rules)) {
                        continue;
                    }

                    MobSpawnEvent.FinalizeSpawn event = ForgeEventFactory.onFinalizeSpawnSpawner(
                            mob, level, level.m_6436_(entity.m_20183_()),
                            null, toSpawn, spawner);
                    if (event == null) {
                        continue;
                    }

                    // Default finalization runs only when the spawn tag holds nothing but a string
                    // "id". {id} qualifies, while {id, CustomName} keeps its own data.
                    if (toSpawn.m_128440_() == 1 && toSpawn.m_128425_("id", 8)) {
                        mob.m_6518_(level, event.getDifficulty(),
                                event.getSpawnType(), event.getSpawnData(), event.getSpawnTag());
                    }

                    if (rules.persistentMobs) {
                        mob.m_21530_();
                    }
                }

                // Stamped before adding, so the entity enters the level already tied to this spawner.
                TiedMobs.stamp(entity, pos, state.generation());

                // If the level refuses the entity, the call returns false without trying further
                // passes.
                if (!level.m_8860_(entity)) {
                    return false;
                }

                // When spawnEffects is on, level event 2004 fires at the spawner and mobs also run
                // m_21373_.
                if (rules.spawnEffects) {
                    level.m_46796_(2004, pos, 0);
                    if (entity instanceof Mob mob) {
                        mob.m_21373_();
                    }
                }

                level.m_142346_(entity, GameEvent.f_157810_, BlockPos.m_274561_(spawnX, spawnY, spawnZ));
                // Only after a successful add is the entity recorded in the state, under its id
                // and block position.
                state.adopt(entity.m_20148_(), entity.m_20183_());
                return true;
            }
        }

        // Every pass failed its collision check, position check or finalize event.
        return false;
    }

    private static boolean positionAllowed(Mob mob, ServerLevel level, SpawnData data,
                                           BaseSpawner spawner, SpawnerRules rules) {
        // With respectMobSpawnRules the full Forge spawner position check runs, including the
        // mob's own rules.
        if (rules.respectMobSpawnRules) {
            return ForgeEventFactory.checkSpawnPositionSpawner(mob, level, MobSpawnType.SPAWNER, data, spawner);
        }

        // The mob's own spawn rules are skipped, but event listeners can still deny the position.
        MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.SPAWNER, spawner);
        MinecraftForge.EVENT_BUS.post(check);
        // Only DENY rejects; DEFAULT and ALLOW both let the spawn proceed.
        return check.getResult() != Event.Result.DENY;
    }

    /**
     * Adopts untracked mobs stamped for this spawner's current generation while there is room,
     * and discards the rest. Returns whether any mob was adopted.
     */
    public static boolean reconcile(ServerLevel level, BlockPos pos, SpawnerState state, SpawnerRules rules) {
        // The box covers the larger of activationRange and spawnRange plus 8. For example,
        // activationRange 16 with spawnRange 4 gives 16, and with spawnRange 10 it gives 18.
        double radius = Math.max(rules.activationRange, rules.spawnRange + 8.0);
        AABB box = new AABB(pos).m_82400_(radius);

        boolean changed = false;
        // Only mobs stamped with this spawner's position are considered; those the state already
        // lists are skipped.
        for (Mob mob : level.m_6443_(Mob.class, box, m -> TiedMobs.belongsTo(m, pos))) {
            if (state.owns(mob.m_20148_())) {
                continue;
            }

            if (TiedMobs.generationOf(mob) != state.generation()) {
                // Left over from an earlier generation of this spawner.
                mob.m_146870_();
                continue;
            }

            // Current-generation strays are adopted while tieCount() is below spawnCount; the rest
            // are discarded.
            if (state.tieCount() < rules.spawnCount) {
                state.adopt(mob.m_20148_(), mob.m_20183_());
                changed = true;
            } else {
                mob.m_146870_();
            }
        }

        return changed;
    }

    /**
     * Collected fully before any action: the action may change the world, and a chunk's block
     * entity map is live.
     */
    public static void forEachSpawnerNear(ServerLevel level, BlockPos center, double radius,
                                          Consumer<SpawnerBlockEntity> action) {
        // A radius of zero or less visits nothing, and the action never runs.
        if (radius <= 0) {
            return;
        }

        // The radius is rounded up to whole blocks, and arithmetic shift turns block bounds into
        // chunk bounds, negatives included. For example, centre x -3 with radius 5 spans chunks -1
        // (from -8) to 0 (from 2).
        int blocks = Mth.m_14165_(radius);
        double radiusSq = radius * radius;
        int minChunkX = (center.m_123341_() - blocks) >> 4;
        int maxChunkX = (center.m_123341_() + blocks) >> 4;
        int minChunkZ = (center.m_123343_() - blocks) >> 4;
        int maxChunkZ = (center.m_123343_() + blocks) >> 4;

        List<SpawnerBlockEntity> found = new ArrayList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; ++chunkX) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) {
                // Chunks for which m_7131_ returns null are skipped.
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }

                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
                    if (entry.getValue() instanceof SpawnerBlockEntity spawner
                            && entry.getKey().m_123331_(center) <= radiusSq) {
                        found.add(spawner);
                    }
                }
            }
        }

        // The action runs only after the scan is done, over the collected list.
        found.forEach(action);
    }
}
