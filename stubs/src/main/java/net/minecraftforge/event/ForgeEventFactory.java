// Stand-in for Forge's ForgeEventFactory (not the real Forge): the spawner and block-breaking hooks.
package net.minecraftforge.event;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

public final class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** A listener's ALLOW or DENY decides; otherwise the mob's own rules and room. */
    public static boolean checkSpawnPositionSpawner(Mob mob, ServerLevel level, MobSpawnType spawnType,
                                                    SpawnData spawnData, BaseSpawner spawner) {
        MobSpawnEvent.PositionCheck event = new MobSpawnEvent.PositionCheck(mob, level, spawnType, spawner);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.DEFAULT) {
            // The spawnData argument goes unused here, whereas Forge's hook also accepts the
            // position, without asking the mob, when that spawn data carries custom spawn rules.
            return mob.checkSpawnRules(level, spawnType) && mob.checkSpawnObstruction(level);
        }
        return event.getResult() == Event.Result.ALLOW;
    }

    /** Null when a listener cancelled the spawn. */
    @Nullable
    public static MobSpawnEvent.FinalizeSpawn onFinalizeSpawnSpawner(Mob mob, ServerLevel level, DifficultyInstance difficulty,
                                                                     @Nullable SpawnGroupData spawnData,
                                                                     @Nullable CompoundTag spawnTag, BaseSpawner spawner) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(
                mob, level, difficulty, MobSpawnType.SPAWNER, spawnData, spawnTag, spawner);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event;
    }

    /** False when a listener stopped the mob from breaking the block. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !MinecraftForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state));
    }
}
