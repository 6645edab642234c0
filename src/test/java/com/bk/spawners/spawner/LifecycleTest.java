/*
 * Follows a wave through its life: timed refresh in hard and soft mode, the wipe when players go
 * far off, tethering, dropping mobs that go missing, the death cooldown, and state kept across a
 * chunk reload. SpawnerLogic.stateOf gives the per-spawner state the asserts read, and TiedMobs
 * gives the owner and generation stamped on each mob; the AfterEach hook restores the default
 * options.
 */
package com.bk.spawners.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.spawners.TestWorld;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LifecycleTest {

    @AfterEach
    void reset() {
        TestWorld.resetConfigs();
    }

    @Test
    void hardRefreshReplacesTheWaveEvenWithThePlayerInRange() {
        // A 40-tick cycle fits the refresh inside the test. waveOut spends 5 ticks, 40 more pass,
        // and the mob is replaced with generation 1 even though the player never left.
        TestWorld.set(ModConfig.Type.SERVER, "cycleTicks", "40");
        TestWorld world = TestWorld.waveOut();
        UUID first = world.mob().m_20148_();
        world.tick(40);
        assertEquals(1, world.mobs());
        assertNotEquals(first, world.mob().m_20148_());
        assertEquals(1, TiedMobs.generationOf(world.mob()));
    }

    @Test
    void softRefreshWaitsUntilNoPlayerIsInActivationRange() {
        TestWorld.set(ModConfig.Type.SERVER, "cycleTicks", "40");
        TestWorld.set(ModConfig.Type.SERVER, "hardRefresh", "false");
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        ServerPlayer player = world.player(10.5D, 0.5D);
        world.tick(5);
        UUID first = world.mob().m_20148_();
        // After sixty ticks, well past the 40-tick cycle, the player 10.5 blocks off is still in
        // range, so the same mob is kept.
        world.tick(60);
        assertEquals(first, world.mob().m_20148_());

        // Once the player is at x 50.5, the overdue refresh removes the wave; when they come back
        // to 10.5, a new mob spawns.
        player.m_6021_(50.5D, 64.0D, 0.5D);
        world.tick(5);
        assertEquals(0, world.mobs());
        player.m_6021_(10.5D, 64.0D, 0.5D);
        world.tick(5);
        assertNotEquals(first, world.mob().m_20148_());
    }

    @Test
    void leavingTheResetRangeWipesTheWaveAndClearsTheCooldown() {
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        ServerPlayer player = world.player(10.5D, 0.5D);
        world.tick(5);
        world.mob().kill();
        world.tick(10);
        assertEquals(0, world.mobs());
        // The kill puts the spawner into cooling, which the next steps clear by taking the player
        // beyond the reset range.
        assertTrue(SpawnerLogic.stateOf(world.spawner).isCoolingDown(world.level.m_46467_()));

        player.m_6021_(200.5D, 64.0D, 0.5D);
        world.tick(5);
        player.m_6021_(10.5D, 64.0D, 0.5D);
        world.tick(5);
        // A mob within five ticks of the return shows that the cooldown was cleared, not waited
        // out.
        assertEquals(1, world.mobs());
    }

    @Test
    void tetherPullsAWanderingMobBack() {
        TestWorld.set(ModConfig.Type.SERVER, "tetherRange", "8.0");
        TestWorld world = TestWorld.waveOut();
        Mob zombie = world.mob();
        // The zombie is 20 blocks off, beyond tetherRange 8, and heading further away. Five ticks
        // later it is at (0, 65, 0), the block above the spawner, standing in air, and
        // m_21573_().getTarget() is null.
        zombie.m_6021_(0.5D, 64.0D, 20.5D);
        zombie.m_21573_().moveTo(new BlockPos(0, 64, 30));
        world.tick(5);
        assertEquals(new BlockPos(0, 65, 0), zombie.m_20183_());
        assertTrue(world.level.m_8055_(zombie.m_20183_()).isAir());
        assertEquals(null, zombie.m_21573_().getTarget());
    }

    @Test
    void aDiscardedMobIsDroppedAfterMissToleranceButNotOneInAnUnloadedChunk() {
        TestWorld.set(ModConfig.Type.SERVER, "missTolerance", "2");
        TestWorld world = TestWorld.waveOut();
        Mob zombie = world.mob();
        // Block (40, 40) lies in chunk (2, 2), which is loaded here so the mob can be placed there
        // and then unloaded below.
        world.level.getChunkAt(new BlockPos(40, 64, 40));
        zombie.m_6021_(40.5D, 64.0D, 40.5D);
        world.tick(5);
        world.level.unloadChunk(2, 2);
        // Thirty ticks with the mob's chunk unloaded still leave the tie, so a mob the level
        // cannot see there is not counted as missing.
        world.tick(30);
        assertEquals(1, SpawnerLogic.stateOf(world.spawner).tieCount());

        world.level.loadChunk(2, 2);
        // With missTolerance 2, the tie survives the first five ticks after m_146870_ and is gone
        // by ten, and that loss starts the cooldown.
        world.mob().m_146870_();
        world.tick(5);
        assertEquals(1, SpawnerLogic.stateOf(world.spawner).tieCount());
        world.tick(5);
        assertEquals(0, SpawnerLogic.stateOf(world.spawner).tieCount());
        assertTrue(SpawnerLogic.stateOf(world.spawner).isCoolingDown(world.level.m_46467_()));
    }

    @Test
    void aKilledMobStartsTheDeathCooldown() {
        TestWorld.set(ModConfig.Type.SERVER, "deathCooldownTicks", "100");
        TestWorld.set(ModConfig.Type.SERVER, "cooldownJitterTicks", "20");
        TestWorld world = TestWorld.waveOut();
        world.mob().kill();
        // The respawn has to fall after 95 ticks and by 125, given a 100-tick cooldown with up to
        // 20 ticks of jitter.
        world.tick(95);
        assertEquals(0, world.mobs());
        world.tick(30);
        assertEquals(1, world.mobs());
    }

    @Test
    void waveStateSurvivesAReloadAndStraysAreReconciled() {
        TestWorld.set(ModConfig.Type.SERVER, "spawnCount", "2");
        TestWorld world = TestWorld.waveOut();
        // The wave is wiped and three zombies are stamped by hand: kept is adopted with generation
        // 1, stray gets the same stamp without adoption, and stale gets generation 0.
        SpawnerLogic.stateOf(world.spawner).wipe(world.level);
        Mob kept = EntityType.ZOMBIE.create(world.level);
        Mob stray = EntityType.ZOMBIE.create(world.level);
        Mob stale = EntityType.ZOMBIE.create(world.level);
        SpawnerLogic.stateOf(world.spawner).adopt(kept.m_20148_(), world.pos);
        TiedMobs.stamp(kept, world.pos, 1);
        TiedMobs.stamp(stray, world.pos, 1);
        TiedMobs.stamp(stale, world.pos, 0);
        for (Mob mob : new Mob[] {kept, stray, stale}) {
            mob.m_6021_(2.5D, 64.0D, 2.5D);
            world.level.addFreshEntity(mob);
        }

        // Read just before the reload, with no tick between, so the remaining ticks must match
        // exactly afterwards.
        long remaining = SpawnerLogic.stateOf(world.spawner).ticksRemaining(world.level.m_46467_());
        world.reload();
        SpawnerState state = SpawnerLogic.stateOf((net.minecraft.world.level.block.entity.SpawnerBlockEntity)
                world.level.m_7702_(world.pos));
        assertEquals(1, state.generation());
        assertEquals(remaining, state.ticksRemaining(world.level.m_46467_()));
        assertTrue(state.owns(kept.m_20148_()));
        // Ten ticks after the reload, the stray, stamped with the current generation 1, is adopted
        // for two ties, and only two of the three added zombies remain.
        world.tick(10);
        assertEquals(2, state.tieCount());
        assertTrue(state.owns(stray.m_20148_()));
        assertEquals(2, world.mobs());
    }
}
