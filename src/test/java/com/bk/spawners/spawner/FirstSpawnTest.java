/*
 * Checks the first wave of a default, handled zombie spawner: one mob appears within ten ticks of
 * a player 4.5 blocks off, stamped with the spawner's position and generation 0, listed in the
 * spawner's state and marked as a spawner spawn.
 */
package com.bk.spawners.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.spawners.TestWorld;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.Test;

class FirstSpawnTest {

    @Test
    void handledSpawnerWithPlayerNearSpawnsOneTiedMob() {
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        world.player(4.5D, 0.5D);
        world.tick(10);

        assertEquals(1, world.mobs());
        Mob zombie = world.mob();
        assertEquals(world.pos, TiedMobs.ownerOf(zombie));
        assertEquals(0, TiedMobs.generationOf(zombie));
        assertTrue(SpawnerLogic.stateOf(world.spawner).owns(zombie.m_20148_()));
        assertEquals(MobSpawnType.SPAWNER, zombie.getSpawnType());
    }
}
