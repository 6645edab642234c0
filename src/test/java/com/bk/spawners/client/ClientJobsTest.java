/*
 * Drives the client side against a live test world. A player joins the client, frame() renders
 * every spawner into a RecordingBufferSource, and the tests read back the recorded texts and
 * vertices, while particles() samples what the client level emits over some ticks. Each test edits
 * the config files through TestWorld.set, and the AfterEach hook restores the defaults so no
 * option leaks into the next test. The player field holds whoever joined last, and later steps
 * pass it to m_6021_.
 */
package com.bk.spawners.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.spawners.TestWorld;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.blockentity.SpawnerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientJobsTest {

    private ServerPlayer player;

    @AfterEach
    void reset() {
        TestWorld.resetConfigs();
    }

    /** A zombie spawner and a player this far from it, who joins with the client. */
    private TestWorld joined(double distance) {
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        // The half-block offset lines the player up with the spawner's centre at x 0.5, so
        // joined(4) puts them exactly 4 blocks away.
        player = world.player(distance + 0.5D, 0.5D);
        // A later joined call in the same test switches the client to the new world, and the next
        // frame() then holds only that world's indicator.
        Minecraft.m_91087_().join(world.level, player);
        return world;
    }

    private static RecordingBufferSource frame() {
        RecordingBufferSource buffers = new RecordingBufferSource();
        Minecraft.m_91087_().renderSpawners(buffers, 0.0F);
        return buffers;
    }

    private static List<String> texts(RecordingBufferSource buffers) {
        // Each entry pairs the drawn text with its colour in hex, so one assertion covers order,
        // wording and colour.
        return buffers.texts.stream().map(t -> t.text() + " #" + Integer.toHexString(t.color())).toList();
    }

    private static long barVertices(RecordingBufferSource buffers) {
        // Vertices are picked out by alpha 0x66 alone, the same value the options test finds on
        // the text background render types.
        return buffers.vertices.stream().filter(v -> v.alpha() == 0x66).count();
    }

    @Test
    void indicatorShowsEachStateWithItsColourLabelAndBar() {
        TestWorld.set(ModConfig.Type.SERVER, "deathCooldownTicks", "12000");
        TestWorld world = joined(4);
        world.tick(5);
        RecordingBufferSource active = frame();
        assertEquals(List.of("5:00 #ff8ab4ff", "active #ff5974a5"), texts(active));
        assertEquals(4, barVertices(active));

        world.mob().kill();
        world.tick(20);
        // Trace: the kill starts the 12000-tick cooldown, and 20 ticks later 11980 remain, which
        // is 599 whole seconds at 20 ticks a second, shown as 9:59 here and as 599s and 11980t
        // after the format changes below.
        assertEquals(List.of("9:59 #ffff9e3d", "cooling #ffa56627"), texts(frame()));
        // The quotes are TOML string syntax, and the capital S shows that the format name is
        // matched without regard to case.
        TestWorld.set(ModConfig.Type.CLIENT, "timeFormat", "\"Seconds\"");
        assertEquals("599s #ffff9e3d", texts(frame()).get(0));
        TestWorld.set(ModConfig.Type.CLIENT, "timeFormat", "\"ticks\"");
        assertEquals("11980t #ffff9e3d", texts(frame()).get(0));

        // With activationRange 8, a player 12.5 blocks off is out of range, so the new world's
        // spawner shows only Ready and no bar.
        TestWorld.set(ModConfig.Type.SERVER, "activationRange", "8.0");
        joined(12);
        RecordingBufferSource ready = frame();
        assertEquals(List.of("Ready #ff6ee7a0"), texts(ready));
        assertEquals(0, barVertices(ready));
    }

    @Test
    void indicatorOptionsRemoveTheirParts() {
        TestWorld world = joined(4);
        world.tick(5);
        RecordingBufferSource seeThrough = frame();
        assertEquals(Font.DisplayMode.SEE_THROUGH, seeThrough.texts.get(0).mode());
        assertEquals(0x00F000F0, seeThrough.texts.get(0).light());
        assertTrue(seeThrough.vertices.stream().filter(v -> v.alpha() == 0x66)
                .allMatch(v -> v.type().name().equals("text_background_see_through")));

        // All three options are set before a single frame, so the one text left is the countdown,
        // drawn in normal mode with light 0 on the plain background.
        TestWorld.set(ModConfig.Type.CLIENT, "showThroughWalls", "false");
        TestWorld.set(ModConfig.Type.CLIENT, "indicatorFullBright", "false");
        TestWorld.set(ModConfig.Type.CLIENT, "showStateLabel", "false");
        RecordingBufferSource plain = frame();
        assertEquals(1, plain.texts.size());
        assertEquals(Font.DisplayMode.NORMAL, plain.texts.get(0).mode());
        assertEquals(0, plain.texts.get(0).light());
        assertTrue(plain.vertices.stream().filter(v -> v.alpha() == 0x66)
                .allMatch(v -> v.type().name().equals("text_background")));
        TestWorld.set(ModConfig.Type.CLIENT, "showProgressBar", "false");
        assertEquals(0, barVertices(frame()));

        TestWorld.set(ModConfig.Type.CLIENT, "showWhenActive", "false");
        assertEquals(0, frame().texts.size());
        // Each of these options hides everything by itself, so the defaults are restored between
        // them to test one at a time.
        TestWorld.resetConfigs();
        TestWorld.set(ModConfig.Type.CLIENT, "showIndicator", "false");
        assertEquals(0, frame().texts.size());
        TestWorld.resetConfigs();

        player.m_6021_(30.5D, 64.0D, 0.5D);
        world.tick(1);
        assertEquals(0, frame().texts.size());
        // With the zombie in the default blacklist, the spawner is not handled and draws nothing,
        // even with the player 4 blocks away.
        TestWorld.set(ModConfig.Type.SERVER, "entityFilter", "[\"minecraft:zombie\"]");
        joined(4);
        assertEquals(0, frame().texts.size());
    }

    @Test
    void displayMobIsTintedByStateOnlyInsideItsOwnSpawner() {
        // Only the zombie spawner is handled. The only mob after five ticks is its zombie, and the
        // kill puts that spawner into cooling before rendering.
        TestWorld.set(ModConfig.Type.SERVER, "entityFilter", "[\"minecraft:pig\"]");
        TestWorld world = joined(4);
        BlockPos pigPos = new BlockPos(3, 64, 3);
        world.level.setBlockAndUpdate(pigPos, Blocks.f_50085_.defaultBlockState());
        ((SpawnerBlockEntity) world.level.m_7702_(pigPos)).m_59801_()
                .setEntityId(EntityType.PIG, world.level, world.level.m_213780_(), pigPos);
        world.tick(5);
        world.mob().kill();
        world.tick(5);

        ClientLevel client = Minecraft.m_91087_().f_91073_;
        SpawnerRenderer renderer = new SpawnerRenderer(Minecraft.m_91087_().m_91290_());
        RecordingBufferSource buffers = new RecordingBufferSource();
        // The zombie spawner is rendered first, so its vertices fill the first half of the
        // entity_cutout list and the pig's fill the second.
        renderer.render((SpawnerBlockEntity) client.m_7702_(world.pos), 0.0F, new PoseStack(), buffers, 0, 0);
        renderer.render((SpawnerBlockEntity) client.m_7702_(pigPos), 0.0F, new PoseStack(), buffers, 0, 0);
        List<RecordingBufferSource.Vertex> mobs = buffers.vertices.stream()
                .filter(v -> v.type().name().equals("entity_cutout")).toList();
        // There are sixteen vertices, eight per display mob. The cooling zombie's mob is tinted,
        // while the filtered pig's stays at 255, as a 1, 1, 1 tint or no tint would leave it.
        assertEquals(16, mobs.size());
        mobs.subList(0, 8).forEach(v -> assertEquals(List.of(89, 55, 21), List.of(v.red(), v.green(), v.blue())));
        mobs.subList(8, 16).forEach(v -> assertEquals(List.of(255, 255, 255), List.of(v.red(), v.green(), v.blue())));

        // tintStrength 0 and tintDisplayMob false each bring the red channel back to 255 on every
        // mob vertex of a full frame.
        TestWorld.set(ModConfig.Type.CLIENT, "tintStrength", "0.0");
        assertTrue(frame().vertices.stream().filter(v -> v.type().name().equals("entity_cutout")).allMatch(v -> v.red() == 255));
        TestWorld.set(ModConfig.Type.CLIENT, "tintStrength", "1.0");
        TestWorld.set(ModConfig.Type.CLIENT, "tintDisplayMob", "false");
        assertTrue(frame().vertices.stream().filter(v -> v.type().name().equals("entity_cutout")).allMatch(v -> v.red() == 255));
    }

    /** Flames and smokes over the ticks, and the last tick's spin. */
    private static long[] particles(TestWorld world, int ticks) {
        // A frame is rendered before the particles are cleared and the ticks run;
        // noDisplayMobMeansNoParticlesAndNoSpin ticks without one.
        frame();
        ClientLevel client = Minecraft.m_91087_().f_91073_;
        client.particles.clear();
        world.tick(ticks);
        SpawnerBlockEntity copy = (SpawnerBlockEntity) client.m_7702_(world.pos);
        // The third value is the last tick's change in spin times ten, rounded: a change of 5.0
        // gives 50, 2.5 gives 25 and 1.0 gives 10.
        return new long[] {
            client.particles.stream().filter(p -> p.type() == ParticleTypes.f_123744_).count(),
            client.particles.stream().filter(p -> p.type() == ParticleTypes.f_123762_).count(),
            Math.round((copy.m_59801_().getSpin() - copy.m_59801_().getoSpin()) * 10)
        };
    }

    @Test
    void spinAndParticlesFollowTheState() {
        // With activationRange 8, the player 12.5 blocks off leaves the spawner armed but idle;
        // over 20 ticks each particle type appears once a tick and the spin moves 5.0 a tick.
        TestWorld.set(ModConfig.Type.SERVER, "activationRange", "8.0");
        TestWorld armed = joined(12);
        long[] seen = particles(armed, 20);
        assertEquals(List.of(20L, 20L, 50L), List.of(seen[0], seen[1], seen[2]));

        player.m_6021_(4.5D, 64.0D, 0.5D);
        armed.tick(5);
        seen = particles(armed, 40);
        assertEquals(0, seen[0]);
        assertTrue(seen[1] > 5 && seen[1] < 35, "active smoke " + seen[1]);
        assertEquals(25, seen[2]);

        armed.mob().kill();
        armed.tick(5);
        seen = particles(armed, 40);
        assertEquals(0, seen[0]);
        assertTrue(seen[1] < 20, "cooling smoke " + seen[1]);
        assertEquals(10, seen[2]);

        TestWorld.set(ModConfig.Type.CLIENT, "showParticles", "false");
        // With showParticles false, the first count in cooling goes from none to one a tick.
        assertEquals(40, particles(armed, 40)[0]);

        player.m_6021_(100.5D, 64.0D, 0.5D);
        assertEquals(0, particles(armed, 20)[1]);
    }

    @Test
    void noDisplayMobMeansNoParticlesAndNoSpin() {
        TestWorld world = joined(12);
        ClientLevel client = Minecraft.m_91087_().f_91073_;
        world.tick(20);
        assertEquals(0, client.particles.size());
        assertEquals(0.0D, ((SpawnerBlockEntity) client.m_7702_(world.pos)).m_59801_().getSpin());
    }
}
