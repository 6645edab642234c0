/*
 * Forge event handlers that guard the spawners this mod handles and react to deaths near them. A
 * death on a server level splits two ways. A player's death resets nearby handled spawners unless
 * another player guards them. Any other entity's death is reported to the spawner it is tied to.
 * Breaking, explosions and mob block destruction are each switched on by their own config flag.
 * All three share isProtectedSpawner, so only handled spawners are protected.
 */
package com.bk.spawners.event;

import com.bk.spawners.BKSpawners;
import com.bk.spawners.config.SpawnerConfig;
import com.bk.spawners.config.SpawnerRules;
import com.bk.spawners.spawner.SpawnerLogic;
import com.bk.spawners.spawner.SpawnerState;
import com.bk.spawners.spawner.TiedMobs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handlers for handled spawners: protection against breaking, explosions and mobs,
 * tracking of tied-mob deaths, and spawner resets when a player dies nearby.
 */
@Mod.EventBusSubscriber(modid = BKSpawners.MOD_ID)
public final class SpawnerEvents {

    private SpawnerEvents() {
    }

    /**
     * At LOWEST priority this runs after all other listeners, and a death cancelled earlier by
     * another listener does not reach it. Deaths on client levels are ignored because the pattern
     * match needs a ServerLevel.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (dead instanceof ServerPlayer player) {
            onPlayerDeath(level, player);
        } else {
            onTiedMobDeath(level, dead);
        }
    }

    /**
     * Returns without action when the entity carries no owner position, when the m_46749_ check on
     * that position fails, when no spawner block entity sits there, or when that spawner's state
     * does not list this entity's id. Only then does the state hear of the death, together with
     * the spawner's own rules.
     */
    private static void onTiedMobDeath(ServerLevel level, LivingEntity dead) {
        BlockPos owner = TiedMobs.ownerOf(dead);
        if (owner == null || !level.m_46749_(owner)) {
            return;
        }

        if (!(level.m_7702_(owner) instanceof SpawnerBlockEntity spawner)) {
            return;
        }

        SpawnerState state = SpawnerLogic.stateOf(spawner);
        if (!state.owns(dead.m_20148_())) {
            return;
        }

        state.onTiedMobDied(level, owner, dead.m_20148_(), SpawnerLogic.rulesFor(spawner));
    }

    /**
     * The whole search is skipped when the mod is disabled or when the dimension-wide rules turn
     * resets off. A spawner can still opt out through its own rules.
     */
    private static void onPlayerDeath(ServerLevel level, ServerPlayer dead) {
        if (!SpawnerConfig.enabled()) {
            return;
        }

        // The search radius comes from the dimension's rules; each spawner then checks its own.
        SpawnerRules area = SpawnerConfig.rulesFor(level.m_46472_().m_135782_(), null);
        if (!area.resetOnPlayerDeath) {
            return;
        }

        // The search is centred on the dead player's block position.
        BlockPos where = dead.m_20183_();
        SpawnerLogic.forEachSpawnerNear(level, where, area.deathResetRadius, spawner -> {
            BlockPos pos = spawner.m_58899_();

            // Unhandled spawners inside the radius are left alone. A handled spawner still needs
            // its own resetOnPlayerDeath and no guarding player before resetForDeath runs.
            if (!SpawnerLogic.handles(spawner, level)) {
                return;
            }

            SpawnerRules rules = SpawnerLogic.rulesFor(spawner);
            if (!rules.resetOnPlayerDeath) {
                return;
            }

            if (anotherPlayerNear(level, pos, dead, rules.deathResetGuardRange)) {
                return;
            }

            SpawnerLogic.stateOf(spawner).resetForDeath(level, pos);
        });
    }

    /** Spectators and dying players do not count. */
    private static boolean anotherPlayerNear(ServerLevel level, BlockPos pos, ServerPlayer dead, double range) {
        // A guard range of zero or less turns guarding off, so a spawner in the search radius is
        // always reset.
        if (range <= 0) {
            return false;
        }

        // Squared distances are compared, so no square root is taken. For example, a range of 4
        // becomes 16, and a player 3 blocks away along one axis (9) counts as near.
        double rangeSq = range * range;
        for (ServerPlayer player : level.m_6907_()) {
            // The dead player is skipped; otherwise it would always guard its own death spot.
            if (player == dead || player.m_5833_() || player.m_21224_()) {
                continue;
            }
            if (player.m_20183_().m_123331_(pos) <= rangeSq) {
                return true;
            }
        }

        return false;
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only cancels when indestructible mode is on and the block is a protected spawner. When
        // creativeBypass is set, a player passing the m_7500_ check may still break it.
        if (!SpawnerConfig.indestructible()) {
            return;
        }
        // getLevel may return an accessor that is not a Level; such breaks are never cancelled.
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }

        if (!isProtectedSpawner(level, event.getPos())) {
            return;
        }

        Player player = event.getPlayer();
        if (SpawnerConfig.creativeBypass() && player != null && player.m_7500_()) {
            return;
        }

        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!SpawnerConfig.explosionProof()) {
            return;
        }

        Level level = event.getLevel();
        // Removing protected positions from the affected list leaves the rest of the blast intact;
        // only the spawner blocks survive.
        event.getAffectedBlocks().removeIf(pos -> isProtectedSpawner(level, pos));
    }

    /** Applies to any entity, regardless of the mobGriefing rule. */
    @SubscribeEvent
    public static void onMobDestroyBlock(LivingDestroyBlockEvent event) {
        if (!SpawnerConfig.mobGriefProof()) {
            return;
        }

        // The entity's own level is checked at the event position; a protected spawner there
        // cancels the destruction.
        if (isProtectedSpawner(event.getEntity().m_9236_(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * Three gates in order: the mod is enabled and the m_46749_ check passes, the block state
     * matches Blocks.f_50085_, and the block entity is a spawner the mod handles. Any failed gate
     * returns false.
     */
    private static boolean isProtectedSpawner(Level level, BlockPos pos) {
        if (!SpawnerConfig.enabled() || !level.m_46749_(pos)) {
            return false;
        }

        if (!level.m_8055_(pos).m_60713_(Blocks.f_50085_)) {
            return false;
        }

        return level.m_7702_(pos) instanceof SpawnerBlockEntity spawner
                && SpawnerLogic.handles(spawner, level);
    }
}
