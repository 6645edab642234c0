// Stand-in for Minecraft's LevelChunk (not the real game): a 16x16 column's blocks and block
// entities, and what it saved of them while unloaded.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Block entity and entity tags written when the chunk unloaded. */
    public final List<CompoundTag> savedBlockEntities = new ArrayList<>();
    public final List<CompoundTag> savedEntities = new ArrayList<>();
    private boolean unsaved;

    public Map<BlockPos, BlockState> getBlocks() {
        return blocks;
    }

    /** The live map. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
