// Stand-in for Minecraft's Blocks (not the real game): the few blocks the stand-in world uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

public final class Blocks {
    public static final Block AIR = new Block("air", false, 0, null);
    public static final Block STONE = new Block("stone", true, 0, null);
    public static final Block GLOWSTONE = new Block("glowstone", true, 15, null);
    public static final Block f_50085_ = new Block("spawner", true, 0, SpawnerBlockEntity::new);

    private Blocks() {
    }
}
