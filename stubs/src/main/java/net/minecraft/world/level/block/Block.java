// Stand-in for Minecraft's Block (not the real game): solid or not, the light it gives, and the
// block entity it carries.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean solid;
    private final int lightEmission;
    @Nullable
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean solid, int lightEmission,
                 @Nullable BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        this.name = name;
        this.solid = solid;
        this.lightEmission = lightEmission;
        this.blockEntity = blockEntity;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean hasCollision() {
        return solid;
    }

    public int getLightEmission() {
        return lightEmission;
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    /**
     * Gives minecraft: plus the name, where Minecraft's Block prints its id wrapped as Block{...}.
     */
    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
