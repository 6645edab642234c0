/*
 * Checks which spawners SpawnerLogic treats as its own and which rules they get. With the mod
 * disabled the vanilla tick runs. The dimension and entity filters act as a blacklist by default
 * and as a whitelist on request. Per-entity overrides win over per-dimension ones, and malformed
 * fragments are ignored.
 */
package com.bk.spawners.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.spawners.TestWorld;
import com.bk.spawners.spawner.SpawnerLogic;
import com.bk.spawners.spawner.TiedMobs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FilterAndOverrideTest {

    @AfterEach
    void reset() {
        TestWorld.resetConfigs();
    }

    @Test
    void disabledOrFilteredSpawnersRunTheVanillaTick() {
        TestWorld.set(ModConfig.Type.SERVER, "enabled", "false");
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        world.player(10.5D, 0.5D);
        // The first mob comes only after ten ticks, whereas a handled spawner has one out within
        // five, and it carries no owner.
        world.tick(10);
        assertEquals(0, world.mobs());
        world.tick(15);
        assertTrue(world.mobs() >= 1);
        world.level.getEntities().forEach(mob -> assertEquals(null, TiedMobs.ownerOf(mob)));
    }

    @Test
    void blacklistAndWhitelistDecideWhichSpawnersAreHandled() {
        TestWorld.set(ModConfig.Type.SERVER, "dimensionFilter", "[\"minecraft:the_nether\"]");
        TestWorld nether = new TestWorld(Level.NETHER, EntityType.ZOMBIE);
        // Under the default filter mode the listed nether is excluded, while the overworld is
        // still handled.
        assertFalse(SpawnerLogic.handles(nether.spawner, nether.level));
        TestWorld overworld = new TestWorld(EntityType.ZOMBIE);
        assertTrue(SpawnerLogic.handles(overworld.spawner, overworld.level));

        TestWorld.set(ModConfig.Type.SERVER, "filterMode", "\"whitelist\"");
        TestWorld.set(ModConfig.Type.SERVER, "dimensionFilter", "[]");
        TestWorld.set(ModConfig.Type.SERVER, "entityFilter", "[\"minecraft:pig\"]");
        TestWorld zombies = new TestWorld(EntityType.ZOMBIE);
        assertFalse(SpawnerLogic.handles(zombies.spawner, zombies.level));

        // Switching the spawner's entity to the whitelisted pig makes it handled at once, so the
        // check reads the current entity, not a decision made when the world was built.
        zombies.spawner.m_59801_().setEntityId(EntityType.PIG, zombies.level, zombies.level.m_213780_(), zombies.pos);
        assertTrue(SpawnerLogic.handles(zombies.spawner, zombies.level));
    }

    @Test
    void mobOverridesBeatDimensionOverridesAndBadFragmentsAreSkipped() {
        // Among the fragments, cycleTicks=abc has no number, noEquals has no equals sign and bogus
        // has no known key. Each is skipped while spawnCount and tetherRange still apply, so
        // cycleTicks keeps its default of 6000.
        TestWorld.set(ModConfig.Type.SERVER, "dimensionOverrides",
                "[\"minecraft:overworld | spawnCount=2 | cycleTicks=abc | noEquals | bogus=1 | tetherRange=5\"]");
        // The mixed-case id still matches minecraft:zombie, and its spawnCount of 3 beats the
        // dimension's 2, while tetherRange 5 still comes from the dimension line.
        TestWorld.set(ModConfig.Type.SERVER, "entityOverrides", "[\"Minecraft:Zombie | spawnCount=3\"]");
        ResourceLocation overworld = new ResourceLocation("minecraft:overworld");
        SpawnerRules zombie = SpawnerConfig.rulesFor(overworld, new ResourceLocation("minecraft:zombie"));
        assertEquals(3, zombie.spawnCount);
        assertEquals(5.0D, zombie.tetherRange);
        assertEquals(6000, zombie.cycleTicks);
        assertEquals(2, SpawnerConfig.rulesFor(overworld, new ResourceLocation("minecraft:pig")).spawnCount);

        TestWorld world = TestWorld.waveOut();
        assertEquals(3, world.mobs());
        world.spawner.m_59801_().setEntityId(EntityType.PIG, world.level, world.level.m_213780_(), world.pos);
        assertTrue(SpawnerLogic.handles(world.spawner, world.level));
        assertEquals(2, SpawnerLogic.rulesFor(world.spawner).spawnCount);
    }
}
