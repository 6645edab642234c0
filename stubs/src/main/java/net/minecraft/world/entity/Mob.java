// Stand-in for Minecraft's Mob (not the real game): persistence, despawning, spawn rules and
// finalizeSpawn.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public class Mob extends LivingEntity {
    private static final double DESPAWN_DISTANCE = 128.0D;

    private final PathNavigation navigation = new PathNavigation();
    private boolean persistenceRequired;
    @Nullable
    private MobSpawnType spawnType;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    @Nullable
    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType type,
                                  @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        spawnType = type;
        return groupData;
    }

    /** The poof of smoke a spawned mob shows. */
    public void m_21373_() {
        m_9236_().broadcastEntityEvent(this, (byte) 20);
    }

    /** Breaks a block in its way, as the wither and ravagers do, unless a listener stops it. */
    public boolean destroyBlockInWay(BlockPos pos) {
        return ForgeEventFactory.onEntityDestroyBlock(this, pos, m_9236_().m_8055_(pos)) && m_9236_().destroyBlock(pos, true, this);
    }

    public boolean checkSpawnRules(Level level, MobSpawnType type) {
        return true;
    }

    public boolean checkSpawnObstruction(Level level) {
        return level.m_45772_(getBoundingBox());
    }

    @Override
    public void tick() {
        checkDespawn();
    }

    /** A mob that need not persist leaves once every player is far away. */
    protected void checkDespawn() {
        if (persistenceRequired) {
            return;
        }
        // With no players at all, nearest stays at Double.MAX_VALUE and the mob leaves at once,
        // where the game despawns nothing while no player is found.
        double nearest = Double.MAX_VALUE;
        for (Player player : m_9236_().players()) {
            nearest = Math.min(nearest, player.m_20275_(m_20185_(), m_20186_(), m_20189_()));
        }
        // Only the 128-block rule applies, where the game also despawns an idle mob by chance
        // beyond 32 blocks.
        if (nearest > DESPAWN_DISTANCE * DESPAWN_DISTANCE) {
            m_146870_();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        super.save(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
