/*
 * Checks the config files on disk and how reloads reach SpawnerConfig. The server file is written
 * with its defaults and range comments. A server reload bumps the epoch and changes the resolved
 * rules, while a client reload changes neither. Bad values revert to their defaults both in memory
 * and in the file.
 */
package com.bk.spawners.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.spawners.TestWorld;

import java.nio.file.Files;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigLoadingTest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");
    private static final ResourceLocation ZOMBIE = new ResourceLocation("minecraft:zombie");

    @AfterEach
    void reset() {
        TestWorld.resetConfigs();
    }

    @Test
    void serverFileIsWrittenWithDefaultsAndComments() throws Exception {
        String text = Files.readString(TestWorld.config(ModConfig.Type.SERVER).getFullPath());
        assertEquals(TestWorld.GAME_DIR.resolve("world/serverconfig/bk_spawners-server.toml"),
                TestWorld.config(ModConfig.Type.SERVER).getFullPath());
        assertTrue(text.contains("cycleTicks = 6000"), text);
        // The lower bound of 20 is what makes the value 5, used below, out of range.
        assertTrue(text.contains("#Range: 20 ~ 1728000"), text);
        assertTrue(text.contains("#Master switch."), text);
        assertTrue(Files.exists(TestWorld.GAME_DIR.resolve("config/bk_spawners-client.toml")));
    }

    @Test
    void serverReloadChangesResolvedRulesButClientReloadKeepsTheCache() {
        assertEquals(6000, SpawnerConfig.rulesFor(OVERWORLD, ZOMBIE).cycleTicks);
        // The epoch is read before any edit, so only the server edit can be what changes it.
        int epoch = SpawnerConfig.epoch();

        TestWorld.set(ModConfig.Type.CLIENT, "timeFormat", "\"ticks\"");
        assertEquals(epoch, SpawnerConfig.epoch());

        TestWorld.set(ModConfig.Type.SERVER, "cycleTicks", "1200");
        assertNotEquals(epoch, SpawnerConfig.epoch());
        assertEquals(1200, SpawnerConfig.rulesFor(OVERWORLD, ZOMBIE).cycleTicks);
    }

    @Test
    void outOfRangeAndInvalidValuesComeBackAsDefaults() throws Exception {
        // 5 is under the minimum of 20 and greylist is no filter mode, so both come back as
        // defaults: 6000 ticks, and a mode under which the zombie is still handled.
        TestWorld.set(ModConfig.Type.SERVER, "cycleTicks", "5");
        TestWorld.set(ModConfig.Type.SERVER, "filterMode", "\"greylist\"");
        assertEquals(6000, SpawnerConfig.rulesFor(OVERWORLD, ZOMBIE).cycleTicks);
        assertTrue(SpawnerConfig.handles(OVERWORLD, ZOMBIE));
        assertTrue(Files.readString(TestWorld.config(ModConfig.Type.SERVER).getFullPath()).contains("cycleTicks = 6000"));
    }
}
