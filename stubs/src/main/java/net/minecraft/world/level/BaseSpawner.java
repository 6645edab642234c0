// Stand-in for Minecraft's BaseSpawner (not the real game): a plain vanilla spawner. The mod's
// mixin targets serverTick, clientTick, save, load and setNextSpawnData by these names.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public abstract class BaseSpawner {
    private int spawnDelay = 20;
    /**
     * A plain list that delay and m_253144_ pick from uniformly at random. Minecraft keeps a
     * weighted list here, so entry weights play no part in this one.
     */
    private final List<SpawnData> spawnPotentials = new ArrayList<>();
    @Nullable
    private SpawnData nextSpawnData;
    private double f_45445_;
    private double f_45446_;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    @Nullable
    private Entity f_45450_;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;

    /** Sets the mob, as a spawn egg does, through setNextSpawnData. */
    public void setEntityId(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.f_256780_.m_7981_(type)));
        spawnPotentials.clear();
        setNextSpawnData(level, pos, new SpawnData(tag));
    }

    private boolean isNearPlayer(Level level, BlockPos pos) {
        return level.m_45914_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, requiredPlayerRange);
    }

    public void clientTick(Level level, BlockPos pos) {
        if (!isNearPlayer(level, pos)) {
            f_45446_ = f_45445_;
        } else if (f_45450_ != null) {
            RandomSource random = level.m_213780_();
            double x = pos.m_123341_() + random.m_188500_();
            double y = pos.m_123342_() + random.m_188500_();
            double z = pos.m_123343_() + random.m_188500_();
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0.0D, 0.0D, 0.0D);
            level.m_7106_(ParticleTypes.f_123744_, x, y, z, 0.0D, 0.0D, 0.0D);
            if (spawnDelay > 0) {
                --spawnDelay;
            }
            f_45446_ = f_45445_;
            f_45445_ = (f_45445_ + 1000.0F / (spawnDelay + 200.0F)) % 360.0D;
        }
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        if (!isNearPlayer(level, pos)) {
            return;
        }
        if (spawnDelay == -1) {
            delay(level, pos);
        }
        if (spawnDelay > 0) {
            --spawnDelay;
            return;
        }
        boolean spawned = false;
        RandomSource random = level.m_213780_();
        SpawnData data = m_253144_(level, random, pos);
        for (int i = 0; i < spawnCount; ++i) {
            CompoundTag tag = data.m_186567_();
            Optional<EntityType<?>> type = EntityType.m_20637_(tag);
            if (type.isEmpty()) {
                delay(level, pos);
                return;
            }
            ListTag fixed = tag.m_128437_("Pos", 6);
            int n = fixed.size();
            double x = n >= 1 ? fixed.m_128772_(0) : pos.m_123341_() + (random.m_188500_() - random.m_188500_()) * spawnRange + 0.5D;
            double y = n >= 2 ? fixed.m_128772_(1) : pos.m_123342_() + random.m_188503_(3) - 1;
            double z = n >= 3 ? fixed.m_128772_(2) : pos.m_123343_() + (random.m_188500_() - random.m_188500_()) * spawnRange + 0.5D;
            if (!level.m_45772_(type.get().m_20585_(x, y, z))) {
                continue;
            }
            Entity entity = EntityType.m_20645_(tag, level, e -> {
                e.m_7678_(x, y, z, e.m_146908_(), e.m_146909_());
                return e;
            });
            if (entity == null) {
                delay(level, pos);
                return;
            }
            AABB area = new AABB(pos).m_82400_(spawnRange);
            if (level.m_6443_(entity.getClass(), area, e -> true).size() >= maxNearbyEntities) {
                delay(level, pos);
                return;
            }
            entity.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), random.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof Mob mob) {
                if (!ForgeEventFactory.checkSpawnPositionSpawner(mob, level, MobSpawnType.SPAWNER, data, this)) {
                    continue;
                }
                MobSpawnEvent.FinalizeSpawn event = ForgeEventFactory.onFinalizeSpawnSpawner(
                        mob, level, level.m_6436_(entity.m_20183_()), null, tag, this);
                if (event != null && tag.m_128440_() == 1 && tag.m_128425_("id", 8)) {
                    mob.m_6518_(level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData(), event.getSpawnTag());
                }
            }
            if (!level.m_8860_(entity)) {
                delay(level, pos);
                return;
            }
            level.m_46796_(2004, pos, 0);
            level.m_142346_(entity, GameEvent.f_157810_, BlockPos.m_274561_(x, y, z));
            if (entity instanceof Mob mob) {
                mob.m_21373_();
            }
            spawned = true;
        }
        if (spawned) {
            delay(level, pos);
        }
    }

    /**
     * Minecraft's delay sends block event 1 after each reset so the client's copy restarts its
     * delay. This one sends nothing.
     */
    private void delay(Level level, BlockPos pos) {
        RandomSource random = level.m_213780_();
        spawnDelay = maxSpawnDelay <= minSpawnDelay ? minSpawnDelay
                : minSpawnDelay + random.m_188503_(maxSpawnDelay - minSpawnDelay);
        if (!spawnPotentials.isEmpty()) {
            setNextSpawnData(level, pos, spawnPotentials.get(random.m_188503_(spawnPotentials.size())));
        }
    }

    public void load(@Nullable Level level, BlockPos pos, CompoundTag tag) {
        spawnDelay = tag.m_128451_("Delay");
        if (tag.m_128425_("SpawnData", 10)) {
            setNextSpawnData(level, pos, new SpawnData(tag.m_128469_("SpawnData").m_128469_("entity").copy()));
        }
        spawnPotentials.clear();
        // Each entry here is a bare entity tag, where Minecraft stores a weight and a data tag in
        // each entry.
        ListTag potentials = tag.m_128437_("SpawnPotentials", 10);
        for (int i = 0; i < potentials.size(); i++) {
            spawnPotentials.add(new SpawnData(potentials.m_128728_(i).copy()));
        }
        // A missing key gives 0 here. Minecraft reads these six only when their keys are present
        // and otherwise keeps the current values.
        minSpawnDelay = tag.m_128451_("MinSpawnDelay");
        maxSpawnDelay = tag.m_128451_("MaxSpawnDelay");
        spawnCount = tag.m_128451_("SpawnCount");
        maxNearbyEntities = tag.m_128451_("MaxNearbyEntities");
        requiredPlayerRange = tag.m_128451_("RequiredPlayerRange");
        spawnRange = tag.m_128451_("SpawnRange");
        f_45450_ = null;
    }

    public CompoundTag save(CompoundTag tag) {
        // Written as ints, where Minecraft writes these as shorts.
        tag.m_128405_("Delay", spawnDelay);
        tag.m_128405_("MinSpawnDelay", minSpawnDelay);
        tag.m_128405_("MaxSpawnDelay", maxSpawnDelay);
        tag.m_128405_("SpawnCount", spawnCount);
        tag.m_128405_("MaxNearbyEntities", maxNearbyEntities);
        tag.m_128405_("RequiredPlayerRange", requiredPlayerRange);
        tag.m_128405_("SpawnRange", spawnRange);
        if (nextSpawnData != null) {
            CompoundTag data = new CompoundTag();
            data.m_128365_("entity", nextSpawnData.m_186567_().copy());
            tag.m_128365_("SpawnData", data);
        }
        ListTag potentials = new ListTag();
        spawnPotentials.forEach(d -> potentials.add(d.m_186567_().copy()));
        tag.m_128365_("SpawnPotentials", potentials);
        return tag;
    }

    /** The entity drawn turning inside the cage, made from the next spawn data. */
    @Nullable
    public Entity getOrCreateDisplayEntity(Level level, RandomSource random, BlockPos pos) {
        if (f_45450_ == null) {
            CompoundTag tag = m_253144_(level, random, pos).m_186567_();
            if (!tag.m_128425_("id", 8)) {
                return null;
            }
            f_45450_ = EntityType.m_20645_(tag, level, Function.identity());
        }
        return f_45450_;
    }

    private SpawnData m_253144_(@Nullable Level level, RandomSource random, BlockPos pos) {
        if (nextSpawnData == null) {
            setNextSpawnData(level, pos, spawnPotentials.isEmpty() ? new SpawnData()
                    : spawnPotentials.get(random.m_188503_(spawnPotentials.size())));
        }
        return nextSpawnData;
    }

    protected void setNextSpawnData(@Nullable Level level, BlockPos pos, SpawnData data) {
        nextSpawnData = data;
    }

    public double getSpin() {
        return f_45445_;
    }

    public double getoSpin() {
        return f_45446_;
    }

    /** Forge: the block entity that holds this spawner, if any. */
    @Nullable
    public BlockEntity getSpawnerBlockEntity() {
        return null;
    }
}
