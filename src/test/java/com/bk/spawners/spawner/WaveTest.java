/*
 * Checks how a handled spawner places its wave: count and spread with a player near, retrying or
 * forcing when no position is free, the peaceful and light rules, denial by a listener, and spawn
 * effects. A static listener on MobSpawnEvent.PositionCheck denies positions while the static deny
 * flag is set, so the AfterEach hook clears the flag along with the configs. spawnEvents counts
 * level events of type 2004, which the first test finds once per spawned mob.
 */
package com.bk.spawners.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.spawners.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WaveTest {

    private static boolean deny;

    static {
        // The listener is registered once when the class loads and stays on the bus, so only the
        // flag switches it on and off.
        MinecraftForge.EVENT_BUS.addListener((MobSpawnEvent.PositionCheck event) -> {
            if (deny) {
                event.setResult(Event.Result.DENY);
            }
        });
    }

    @AfterEach
    void reset() {
        deny = false;
        TestWorld.resetConfigs();
    }

    private static long spawnEvents(Level level) {
        return level.levelEvents.stream().filter(e -> e.type() == 2004).count();
    }

    @Test
    void keepsSpawnCountTiedMobsWithinRangeOnlyWithAPlayerNear() {
        TestWorld.set(ModConfig.Type.SERVER, "spawnCount", "3");
        TestWorld.set(ModConfig.Type.SERVER, "spawnRange", "2");
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        world.tick(20);
        assertEquals(0, world.mobs());

        world.player(10.5D, 0.5D);
        world.tick(20);
        assertEquals(3, world.mobs());
        assertEquals(3, SpawnerLogic.stateOf(world.spawner).tieCount());
        for (var entity : world.level.getEntities()) {
            Mob mob = (Mob) entity;
            // spawnRange 2 keeps each mob within 2 blocks of the spawner's centre at 0.5, on both
            // x and z.
            assertTrue(Math.abs(mob.m_20185_() - 0.5D) <= 2.0D && Math.abs(mob.m_20189_() - 0.5D) <= 2.0D, mob.toString());
            assertTrue(mob.isPersistenceRequired());
            assertEquals(world.pos, TiedMobs.ownerOf(mob));
        }
        assertEquals(3, spawnEvents(world.level));
    }

    @Test
    void blockedPositionsRetryAfterSpawnRetryTicksOrForceOnTopOfTheSpawner() {
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        // Stone fills every block from -5 to 5 on x and z and from 64 to 66 on y, except the
        // spawner's own, so no spot near it is free.
        fill(world, Blocks.STONE.defaultBlockState());
        world.player(10.5D, 0.5D);
        world.tick(5);
        assertEquals(0, world.mobs());

        fill(world, Blocks.AIR.defaultBlockState());
        // Room is made again, yet no mob comes within 30 ticks; one comes by 45, after the retry
        // wait.
        world.tick(30);
        assertEquals(0, world.mobs());
        world.tick(15);
        assertEquals(1, world.mobs());

        TestWorld.set(ModConfig.Type.SERVER, "forceSpawnAtBlock", "true");
        TestWorld forced = new TestWorld(EntityType.ZOMBIE);
        fill(forced, Blocks.STONE.defaultBlockState());
        forced.player(10.5D, 0.5D);
        forced.tick(5);
        // The fill also covers (0, 65, 0), yet with forceSpawnAtBlock the mob is placed there, on
        // top of the spawner.
        assertEquals(new BlockPos(0, 65, 0), forced.mob().m_20183_());
    }

    private static void fill(TestWorld world, BlockState state) {
        for (int x = -5; x <= 5; x++) {
            for (int y = 64; y <= 66; y++) {
                for (int z = -5; z <= 5; z++) {
                    // The spawner's own block is skipped so that it stays in place.
                    if (!world.pos.equals(new BlockPos(x, y, z))) {
                        world.level.setBlockAndUpdate(new BlockPos(x, y, z), state);
                    }
                }
            }
        }
    }

    @Test
    void peacefulRefusesHostilesUnlessAllowed() {
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        world.level.setDifficulty(Difficulty.PEACEFUL);
        world.player(10.5D, 0.5D);
        world.tick(20);
        assertEquals(0, spawnEvents(world.level));

        // On the same peaceful difficulty, a pig spawner still puts out its one mob.
        TestWorld pigs = new TestWorld(EntityType.PIG);
        pigs.level.setDifficulty(Difficulty.PEACEFUL);
        pigs.player(10.5D, 0.5D);
        pigs.tick(20);
        assertEquals(1, pigs.mobs());

        TestWorld.set(ModConfig.Type.SERVER, "allowInPeaceful", "true");
        TestWorld allowed = new TestWorld(EntityType.ZOMBIE);
        allowed.level.setDifficulty(Difficulty.PEACEFUL);
        allowed.player(10.5D, 0.5D);
        allowed.tick(5);
        assertEquals(1, spawnEvents(allowed.level));
    }

    @Test
    void lightStopsHostilesOnlyWithRespectMobSpawnRulesAndListenersCanDeny() {
        TestWorld lit = new TestWorld(EntityType.ZOMBIE);
        // Glowstone four blocks above the spawner lights it, yet by default the zombie still
        // comes.
        lit.level.setBlockAndUpdate(new BlockPos(0, 68, 0), Blocks.GLOWSTONE.defaultBlockState());
        lit.player(10.5D, 0.5D);
        lit.tick(5);
        assertEquals(1, lit.mobs());

        deny = true;
        TestWorld denied = new TestWorld(EntityType.ZOMBIE);
        denied.player(10.5D, 0.5D);
        // With the listener denying every position check, twenty ticks bring no mob.
        denied.tick(20);
        assertEquals(0, denied.mobs());
        deny = false;

        TestWorld.set(ModConfig.Type.SERVER, "respectMobSpawnRules", "true");
        TestWorld respecting = new TestWorld(EntityType.ZOMBIE);
        respecting.level.setBlockAndUpdate(new BlockPos(0, 68, 0), Blocks.GLOWSTONE.defaultBlockState());
        respecting.player(10.5D, 0.5D);
        respecting.tick(20);
        assertEquals(0, respecting.mobs());
        // With the light removed, a zombie comes within 40 ticks.
        respecting.level.setBlockAndUpdate(new BlockPos(0, 68, 0), Blocks.AIR.defaultBlockState());
        respecting.tick(40);
        assertEquals(1, respecting.mobs());
    }

    @Test
    void spawnEffectsOffPlaysNoLevelEvent() {
        TestWorld.set(ModConfig.Type.SERVER, "spawnEffects", "false");
        TestWorld world = TestWorld.waveOut();
        assertEquals(1, world.mobs());
        assertEquals(0, spawnEvents(world.level));
        // Besides the missing 2004 level events, no entity_event_20 happening is recorded when
        // spawnEffects is off.
        assertFalse(world.level.happenings.stream().anyMatch(h -> h.event().equals("entity_event_20")));
    }
}
