package com.bk.spawners;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Loads the mod once through the stand-in loader, as the example does, and builds a small world:
 * a stone floor at y 63 and a spawner at the origin.
 */
public final class TestWorld {

    public static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("bk_spawners");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.load(GAME_DIR);
    }

    public final ServerLevel level;
    public final BlockPos pos = new BlockPos(0, 64, 0);
    public final SpawnerBlockEntity spawner;

    public TestWorld(EntityType<?> type) {
        this(Level.OVERWORLD, type);
    }

    public TestWorld(net.minecraft.resources.ResourceKey<Level> dimension, EntityType<?> type) {
        level = new ServerLevel(dimension, 7L);
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(pos, Blocks.f_50085_.defaultBlockState());
        spawner = (SpawnerBlockEntity) level.m_7702_(pos);
        spawner.m_59801_().setEntityId(type, level, level.m_213780_(), pos);
    }

    /** A zombie spawner with a survival player ten blocks away, ticked until its first wave is out. */
    public static TestWorld waveOut() {
        TestWorld world = new TestWorld(EntityType.ZOMBIE);
        world.player(10.5D, 0.5D);
        world.tick(5);
        return world;
    }

    public ServerPlayer player(double x, double z) {
        return level.addPlayer(x, 64.0D, z);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    /** Unloads the chunks around the spawner and loads them again, through NBT, as a world reload does. */
    public void reload() {
        for (int x = -1; x <= 0; x++) {
            for (int z = -1; z <= 0; z++) {
                level.unloadChunk(x, z);
                level.loadChunk(x, z);
            }
        }
    }

    public long mobs() {
        return level.getEntities().stream().filter(Mob.class::isInstance).count();
    }

    public Mob mob() {
        for (Entity entity : level.getEntities()) {
            if (entity instanceof Mob mob) {
                return mob;
            }
        }
        throw new AssertionError("no mob in the level");
    }

    public static ModConfig config(ModConfig.Type type) {
        return ModLoader.get().configs().stream().filter(c -> c.getType() == type).findFirst().orElseThrow();
    }

    /** Edits one key in the config file, as a user would, and reloads it. */
    public static void set(ModConfig.Type type, String key, String value) {
        ModConfig config = config(type);
        try {
            String text = Files.readString(config.getFullPath());
            String edited = text.replaceAll("(?m)^(\\s*)" + key + " = .*$", "$1" + key + " = " + value.replace("\\", "\\\\"));
            if (edited.equals(text)) {
                throw new AssertionError("no key " + key + " in " + config.getFullPath());
            }
            Files.writeString(config.getFullPath(), edited);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.get().reload(config);
    }

    /** Deletes both files and reloads them, which writes the defaults again. */
    public static void resetConfigs() {
        for (ModConfig config : ModLoader.get().configs()) {
            try {
                Files.deleteIfExists(config.getFullPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ModLoader.get().reload(config);
        }
    }
}
