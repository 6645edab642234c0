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

    private static TestWorld waveOut(ServerPlayer[] player) {
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        player[0] = world.player(10.5D, 0.5D);
        world.tick(5);
        assertEquals(1, world.mobs());
        return world;
    }

    @Test
    void playerDeathResetsNearbySpawnersUnlessAnotherPlayerGuardsThem() {
        ServerPlayer[] player = new ServerPlayer[1];
        TestWorld world = waveOut(player);
        player[0].kill();
        assertEquals(0, world.mobs());
        assertFalse(SpawnerLogic.stateOf(world.spawner).isCoolingDown(world.level.m_46467_()));

        TestWorld guarded = waveOut(player);
        guarded.player(-10.5D, 0.5D);
        player[0].kill();
        assertEquals(1, guarded.mobs());

        TestWorld.set(ModConfig.Type.SERVER, "resetOnPlayerDeath", "false");
        TestWorld off = waveOut(player);
        player[0].kill();
        assertEquals(1, off.mobs());
    }

    @Test
    void survivalPlayersCannotBreakAHandledSpawnerButCreativeOnesCan() {
        ServerPlayer[] player = new ServerPlayer[1];
        TestWorld world = waveOut(player);
        assertFalse(player[0].destroyBlock(world.pos));
        assertTrue(world.level.m_8055_(world.pos).m_60713_(Blocks.f_50085_));
        player[0].setGameMode(GameType.CREATIVE);
        assertTrue(player[0].destroyBlock(world.pos));

        TestWorld.set(ModConfig.Type.SERVER, "indestructible", "false");
        TestWorld open = waveOut(player);
        assertTrue(player[0].destroyBlock(open.pos));
    }

    @Test
    void explosionsAndMobsSpareAHandledSpawner() {
        ServerPlayer[] player = new ServerPlayer[1];
        TestWorld world = waveOut(player);
        world.level.explode(null, 1.5D, 64.5D, 0.5D, 2.5D);
        assertTrue(world.level.m_8055_(world.pos).m_60713_(Blocks.f_50085_));
        assertTrue(world.level.m_8055_(new BlockPos(1, 63, 0)).isAir());
        assertFalse(world.mob().destroyBlockInWay(world.pos));

        TestWorld.set(ModConfig.Type.SERVER, "explosionProof", "false");
        TestWorld.set(ModConfig.Type.SERVER, "mobGriefProof", "false");
        TestWorld open = waveOut(player);
        assertTrue(open.mob().destroyBlockInWay(open.pos));
        open.level.setBlockAndUpdate(open.pos, Blocks.f_50085_.defaultBlockState());
        open.level.explode(null, 1.5D, 64.5D, 0.5D, 2.5D);
        assertTrue(open.level.m_8055_(open.pos).isAir());
    }

    @Test
    void anUnhandledSpawnerIsNotProtected() {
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
