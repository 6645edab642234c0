/*
 * Checks how the mod reacts to game events around a handled spawner. A player's death clears the
 * wave and the cooldown unless another player stays near. The block resists survival breaking,
 * explosions and mobs, and each guard has its own switch. A filtered-out spawner gets none of
 * this, and a data resource is checked for the dragon tag.
 */
package com.bk.spawners.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.spawners.TestWorld;
import com.bk.spawners.spawner.SpawnerLogic;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpawnerEventsTest {

    @AfterEach
    void reset() {
        TestWorld.resetConfigs();
    }

    private static ServerPlayer playerIn(TestWorld world) {
        return world.level.players().get(0);
    }

    @Test
    void playerDeathResetsNearbySpawnersUnlessAnotherPlayerGuardsThem() {
        TestWorld world = TestWorld.waveOut();
        assertEquals(1, world.mobs());
        playerIn(world).kill();
        assertEquals(0, world.mobs());
        // The reset removes the wave and leaves no cooldown running.
        assertFalse(SpawnerLogic.stateOf(world.spawner).isCoolingDown(world.level.m_46467_()));

        TestWorld guarded = TestWorld.waveOut();
        // A second player on the opposite side at x -10.5 keeps the spawner guarded, so the wave
        // outlives the death.
        guarded.player(-10.5D, 0.5D);
        playerIn(guarded).kill();
        assertEquals(1, guarded.mobs());

        TestWorld.set(ModConfig.Type.SERVER, "resetOnPlayerDeath", "false");
        TestWorld off = TestWorld.waveOut();
        playerIn(off).kill();
        assertEquals(1, off.mobs());
    }

    @Test
    void survivalPlayersCannotBreakAHandledSpawnerButCreativeOnesCan() {
        TestWorld world = TestWorld.waveOut();
        ServerPlayer player = playerIn(world);
        // destroyBlock reports false and the block stays in place, so the refusal is checked from
        // both sides.
        assertFalse(player.destroyBlock(world.pos));
        assertTrue(world.level.m_8055_(world.pos).m_60713_(Blocks.f_50085_));
        player.setGameMode(GameType.CREATIVE);
        assertTrue(player.destroyBlock(world.pos));

        TestWorld.set(ModConfig.Type.SERVER, "indestructible", "false");
        TestWorld open = TestWorld.waveOut();
        assertTrue(playerIn(open).destroyBlock(open.pos));
    }

    @Test
    void explosionsAndMobsSpareAHandledSpawner() {
        TestWorld world = TestWorld.waveOut();
        // The blast centre is one block from the spawner. The floor at (1, 63, 0) turning to air
        // shows the blast broke blocks, yet the spawner survives.
        world.level.explode(null, 1.5D, 64.5D, 0.5D, 2.5D);
        assertTrue(world.level.m_8055_(world.pos).m_60713_(Blocks.f_50085_));
        assertTrue(world.level.m_8055_(new BlockPos(1, 63, 0)).isAir());
        assertFalse(world.mob().destroyBlockInWay(world.pos));

        TestWorld.set(ModConfig.Type.SERVER, "explosionProof", "false");
        TestWorld.set(ModConfig.Type.SERVER, "mobGriefProof", "false");
        TestWorld open = TestWorld.waveOut();
        assertTrue(open.mob().destroyBlockInWay(open.pos));
        // The block is placed again so that the explosion has a spawner to remove.
        open.level.setBlockAndUpdate(open.pos, Blocks.f_50085_.defaultBlockState());
        open.level.explode(null, 1.5D, 64.5D, 0.5D, 2.5D);
        assertTrue(open.level.m_8055_(open.pos).isAir());
    }

    @Test
    void anUnhandledSpawnerIsNotProtected() {
        // With the zombie blacklisted, the spawner is unhandled, and a survival player breaks it
        // even though indestructible is at its default.
        TestWorld.set(ModConfig.Type.SERVER, "entityFilter", "[\"minecraft:zombie\"]");
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        assertTrue(world.player(10.5D, 0.5D).destroyBlock(world.pos));
    }

    @Test
    void spawnersAreInTheDragonImmuneTag() throws Exception {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("data/minecraft/tags/blocks/dragon_immune.json")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"minecraft:spawner\""));
        }
    }
}
