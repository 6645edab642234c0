// Stand-in for Minecraft's SpawnerBlockEntity (not the real game): holds a BaseSpawner, saves it,
// and sends a changed mob to the client.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no block event handling, unlike Minecraft's, whose spawner event 1 resets the client copy's
 * delay to its minimum.
 */
public class SpawnerBlockEntity extends BlockEntity {

    private final BaseSpawner spawner = new BaseSpawner() {
        @Override
        protected void setNextSpawnData(@Nullable Level level, BlockPos pos, SpawnData data) {
            super.setNextSpawnData(level, pos, data);
            if (level != null) {
                BlockState state = level.m_8055_(pos);
                level.m_7260_(pos, state, state, 4);
            }
        }

        @Override
        public BlockEntity getSpawnerBlockEntity() {
            return SpawnerBlockEntity.this;
        }
    };

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public BaseSpawner m_59801_() {
        return spawner;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        spawner.load(level, m_58899_(), tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        spawner.save(tag);
    }

    /** What the client's copy gets: the saved spawner less its spawn potentials. */
    @Override
    public CompoundTag getUpdateTag() {
        CompoundTag tag = saveWithoutMetadata();
        tag.remove("SpawnPotentials");
        return tag;
    }

    public static void serverTick(ServerLevel level, BlockPos pos, SpawnerBlockEntity blockEntity) {
        blockEntity.spawner.serverTick(level, pos);
    }

    public static void clientTick(Level level, BlockPos pos, SpawnerBlockEntity blockEntity) {
        blockEntity.spawner.clientTick(level, pos);
    }
}
