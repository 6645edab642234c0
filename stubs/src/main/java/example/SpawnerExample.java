// The example: the host's part only. Loads the mod into the game directory given on the command
// line, builds a small world with a zombie spawner and a survival player a few blocks from it,
// runs it, and prints what happened and what the player sees above the spawner.
package example;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;

public final class SpawnerExample {
    private static final Set<UUID> SEEN = new HashSet<>();

    private SpawnerExample() {
    }

    public static void main(String[] args) {
        ModLoader loader = ModLoader.load(Path.of(args.length > 0 ? args[0] : "run"));
        for (ModConfig config : loader.configs()) {
            System.out.println(config.getType() + " config: " + config.getFullPath());
        }

        // The game builds a ServerLevel from the running server, its storage and its settings;
        // this dimension-and-seed constructor belongs to the stubs alone.
        ServerLevel level = new ServerLevel(Level.OVERWORLD, 42L);
        BlockPos spawnerPos = new BlockPos(0, 64, 0);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.join(level, level.addPlayer(4.5D, 64.0D, 0.5D));
        level.setBlockAndUpdate(spawnerPos, Blocks.f_50085_.defaultBlockState());
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.m_7702_(spawnerPos);
        spawner.m_59801_().setEntityId(EntityType.ZOMBIE, level, level.m_213780_(), spawnerPos);
        System.out.println("zombie spawner at " + spawnerPos + ", survival player at [4.5, 64.0, 0.5]");

        run(level, 40);
        show(minecraft, "with its mob out");
        for (Entity entity : level.getEntities()) {
            if (entity instanceof LivingEntity living) {
                System.out.println("tick " + level.m_46467_() + ": the player kills " + entity);
                living.kill();
            }
        }
        run(level, 20);
        show(minecraft, "after its mob died");
    }

    private static void run(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            for (Entity entity : level.getEntities()) {
                if (SEEN.add(entity.m_20148_())) {
                    System.out.println("tick " + level.m_46467_() + ": spawned " + entity
                            + " persistent data " + entity.getPersistentData());
                }
            }
        }
    }

    private static void show(Minecraft minecraft, String when) {
        RecordingBufferSource buffers = new RecordingBufferSource();
        // renderSpawners exists only on the stub Minecraft; in the game, spawners are drawn by the
        // level renderer as part of each frame.
        minecraft.renderSpawners(buffers, 0.0F);
        System.out.println("above the spawner " + when + ":");
        for (RecordingBufferSource.Text text : buffers.texts) {
            System.out.printf("  \"%s\" in #%06X%n", text.text(), text.color() & 0xFFFFFF);
        }
    }
}
